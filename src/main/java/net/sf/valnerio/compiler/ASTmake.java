package net.sf.valnerio.compiler;

/** The tree maker handed out by ASTgen.at. */
public class ASTmake extends ASTgen {

    /** What the tree built last is: bits 1 identifier, 2 qualified identifier, 4 expression,
     *  8 type, 0x10 statement, 0x20 definition. */
    public static int lastkind = 0;

    ASTmake(int pos) {
	super(pos);
    }

    /** Sets the position of the trees built next and returns the previous one. */
    public int setPos(int pos) {
	int old = currentPos();
	this.pos = pos;
	curPos = pos;
	return old;
    }
}
