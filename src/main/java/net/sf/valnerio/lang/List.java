/*
 * Builds the Pizza list from cells whose tag field tells Nil (1) from Cons (2), so every loop here
 * walks tail links until isEmpty sees tag 1. Nil is one shared instance, so the empty list can be
 * tested by tag or by identity. The head and tail accessors cast to Cons, so calling them on Nil
 * fails with a ClassCastException.
 */
package net.sf.valnerio.lang;

import pizza.support.array;

/** The algebraic list of Pizza: Nil (tag 1) or Cons(head, tail) (tag 2). */
public class List {

    public final int net$sf$valnerio$lang$List$$tag;

    List(int tag) {
	this.net$sf$valnerio$lang$List$$tag = tag;
    }

    public static final List Nil = new List(1);

    public static class Cons extends List {
	public Object head;
	public List tail;

	public Cons(Object head, List tail) {
	    super(2);
	    this.head = head;
	    this.tail = tail;
	}
    }

    public static List Cons(Object head, List tail) {
	return new Cons(head, tail);
    }

    public static List cons(Object x) {
	return new Cons(x, Nil);
    }

    public static List cons(Object x, Object y) {
	return new Cons(x, new Cons(y, Nil));
    }

    public boolean isEmpty() {
	return net$sf$valnerio$lang$List$$tag == 1;
    }

    public int length() {
	int n = 0;
	for (List l = this; !l.isEmpty(); l = ((Cons)l).tail)
	    n++;
	return n;
    }

    public Object net$sf$valnerio$lang$List$head() {
	return ((Cons)this).head;
    }

    public List net$sf$valnerio$lang$List$tail() {
	return ((Cons)this).tail;
    }

    /** Copies the elements in order into the wrapped array; returns the array wrapper. */
    public Object net$sf$valnerio$lang$List$copy(array a) {
	// Copying stops at whichever ends first: a three-element list into a two-slot array fills both
	// slots and drops the third, while a short list leaves later slots unchanged.
	Object[] elems = a.ObjectElems();
	int i = 0;
	for (List l = this; !l.isEmpty() && i < elems.length; l = ((Cons)l).tail)
	    elems[i++] = ((Cons)l).head;
	return a;
    }

    public String toString() {
	StringBuffer buf = new StringBuffer("List(");
	for (List l = this; !l.isEmpty(); l = ((Cons)l).tail) {
	    // The separator goes before every element but the first, so Nil prints as "List()" and a
	    // two-element list as "List(a, b)".
	    if (l != this)
		buf.append(", ");
	    buf.append(((Cons)l).head);
	}
	return buf.append(')').toString();
    }
}
