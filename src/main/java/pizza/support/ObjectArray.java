/*
 * Wraps an Object[] for the Pizza runtime; ObjectElems returns the same array, so writes through
 * it reach the wrapped one.
 */
package pizza.support;

/** Wraps an array of references. */
public class ObjectArray extends array {

    private final Object[] elems;

    public ObjectArray(Object[] elems) {
	this.elems = elems;
    }

    public static ObjectArray make(Object[] elems) {
	return new ObjectArray(elems);
    }

    public Object[] ObjectElems() {
	return elems;
    }
}
