package pizza.support;

/** Runtime support of the Pizza translation: a wrapper around a Java array of any element type. */
public abstract class array {

    /** The wrapped array as an Object[]; the runtime element type of the array is kept. */
    public abstract Object[] ObjectElems();

    /** Identity conversion of an array to Object, as the translation emits it before a cast back. */
    public static Object asObject(Object a) {
	return a;
    }
}
