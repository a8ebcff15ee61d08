/*
 * Grows a list by linking new Cons cells onto the tail, with first, last and count updated
 * together on each append. toList rebuilds the elements into fresh cells, so later appends do not
 * change a list already returned, while elements() walks the buffer's own cells.
 */
package net.sf.valnerio.lang;

import net.sf.valnerio.util.Enumeration;

/** A list builder that appends in constant time. */
public class ListBuffer {

    /**
     * first and last stay null until the first append; last is the only cell whose tail is ever
     * rewritten.
     */
    private List.Cons first = null;
    private List.Cons last = null;
    private int count = 0;

    public ListBuffer() {
    }

    public int length() {
	return count;
    }

    public ListBuffer net$sf$valnerio$lang$ListBuffer$append(Object x) {
	List.Cons cell = new List.Cons(x, List.Nil);
	// On the first append the new cell becomes both ends of the chain.
	if (last == null)
	    first = cell;
	else
	    last.tail = cell;
	last = cell;
	count++;
	return this;
    }

    public ListBuffer net$sf$valnerio$lang$ListBuffer$appendList(List xs) {
	for (List l = xs; !l.isEmpty(); l = l.net$sf$valnerio$lang$List$tail())
	    net$sf$valnerio$lang$ListBuffer$append(l.net$sf$valnerio$lang$List$head());
	return this;
    }

    /** The elements as a list; the list shares no cells with the buffer. */
    public List net$sf$valnerio$lang$ListBuffer$toList() {
	List result = List.Nil;
	// count equals the number of linked cells, so the array fits exactly; consing from the last
	// element backwards keeps order, e.g. buffer a, b gives Cons(a, Cons(b, Nil)).
	Object[] elems = new Object[count];
	int i = 0;
	for (List l = first == null ? List.Nil : first; !l.isEmpty(); l = l.net$sf$valnerio$lang$List$tail())
	    elems[i++] = l.net$sf$valnerio$lang$List$head();
	while (i > 0)
	    result = List.Cons(elems[--i], result);
	return result;
    }

    public Object net$sf$valnerio$lang$ListBuffer$getAt(int index) {
	// index must be 0 to count-1: on an empty buffer first is null, and past the end the walk
	// reaches Nil and the head cast fails.
	List l = first;
	while (index-- > 0)
	    l = l.net$sf$valnerio$lang$List$tail();
	return l.net$sf$valnerio$lang$List$head();
    }

    public Enumeration net$sf$valnerio$lang$ListBuffer$elements() {
	return new Enumeration() {
	    // The start cell is read when the enumeration is made; it then follows the buffer's live
	    // tail links.
	    List next = first == null ? List.Nil : first;
	    public boolean hasMoreElements() {
		return !next.isEmpty();
	    }
	    public Object net$sf$valnerio$util$Enumeration$nextElement() {
		Object x = next.net$sf$valnerio$lang$List$head();
		next = next.net$sf$valnerio$lang$List$tail();
		return x;
	    }
	};
    }
}
