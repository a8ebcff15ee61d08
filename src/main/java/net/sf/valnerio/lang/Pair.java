package net.sf.valnerio.lang;

/** A pair of two values. */
public class Pair {
    public Object fst;
    public Object snd;

    public Pair(Object fst, Object snd) {
	this.fst = fst;
	this.snd = snd;
    }
}
