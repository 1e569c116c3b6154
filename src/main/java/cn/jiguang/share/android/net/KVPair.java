/*
 * An immutable pairing of a name with a value of any type.
 */
package cn.jiguang.share.android.net;

public class KVPair<T> {

    public final String name;
    public final T value;

    public KVPair(String name, T value) {
        this.name = name;
        this.value = value;
    }
}
