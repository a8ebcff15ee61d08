/*
 * Swaps one child node of a syntax tree for another, in place, by object identity. The public
 * entry stores the node to find and its replacement in two static fields, runs a private recursive
 * search and clears the fields again. The search compares each child field of the current node
 * with the target, and assigns the replacement into the first field that matches. Child arrays are
 * also searched recursively, while single child fields and statement lists are only compared. If
 * nothing matches, the entry prints diagnostics and throws InternalError.
 */
package net.sf.valnerio.compiler;

import net.sf.valnerio.lang.List;

/** This class allows to replace any node in an AST by another node.
 *
 */
final class ReplaceNode {

    /**
     * The node being searched for, compared with == and never with equals; it is set only while a
     * replacement is running and is null otherwise.
     */
    private static AST findNode = null;
    /**
     * The node written into the matching slot; like findNode it is set only for the duration of
     * one public call.
     */
    private static AST replaceNode;

    /**
     * Synchronized on the class because the target and replacement are passed to the recursive
     * helpers through shared static fields, so two concurrent calls would overwrite each other's
     * values.
     */
    static synchronized void replaceNode(AST ast, AST node, AST newNode) {
	// A null tree is ignored without error, unlike a tree that does not contain the node, which
	// throws below.
	if (ast == null)
	    return;

	// The root itself can't be replaced because no parent slot holding it is visible here; only
	// nodes strictly below it are reachable.
	Basic.assert_(node != null && node != ast);
	findNode = node;
	replaceNode = newNode;
	// Returns true as soon as the first identical slot has been overwritten; later occurrences of
	// the same object are left untouched.
	boolean sucess = replaceNode(ast);
	// Clearing both fields before any output or throw keeps stale nodes out of the next call.
	findNode = null;
	replaceNode = null;
	boolean bug = sucess==false;

	// Prints the tree, the target and the replacement with their pretty-printed forms, so the
	// failed lookup can be diagnosed before the error below.
	if (bug) {
	    System.out.println("match not found for:");
	    System.out.println("\ttree: "+ast); Pretty.printStat(ast); System.out.println();
	    System.out.println("\tfindNode: "+node); Pretty.printStat(node); System.out.println();
	    System.out.println("\treplaceNode: "+newNode); Pretty.printStat(newNode); System.out.println();
	}

	if (!sucess)
	    throw new InternalError();
    }

    /**
     * Dispatches on the node's tag and checks that kind's child slots in a fixed order. Single
     * child fields are only compared with the target and never searched. AST arrays, catch arrays
     * and case arrays are descended into, and statement lists are compared element by element. The
     * result is true when a slot was overwritten.
     */
    private static boolean replaceNode(AST ast) {
	// the cases are the tree tags of the node kinds that may hold the node to replace
	switch (ast.net$sf$valnerio$compiler$AST$$tag) {
	//
	// Base Level Tree Nodes:
	//

	case 5: {
	    AST.FunDef tree = (AST.FunDef)ast;
	    if (replaceNode(tree.stats))
		return true;
	    break;
	}

	case 6: {
	    AST.VarDef tree = (AST.VarDef)ast;
	    // Only the initializer slot is checked, so a target nested deeper inside the initializer
	    // is not found from here.
	    if (tree.init==findNode) {
	        tree.init = replaceNode;
	        return true;
	    }
	    break;
	}

	case 8: {
	    AST.Block tree = (AST.Block)ast;
	    if (replaceNode(tree.stats))
		return true;
	    break;
	}

	//
	// Statement Nodes:
	//
	case 9: {
	    AST.DoLoop tree = (AST.DoLoop)ast;
	    AST body = tree.body;
	    AST cond = tree.cond;
	    if (body==findNode) {
	        tree.body = replaceNode;
	        return true;
	    }
	    if (cond==findNode) {
	        tree.cond = replaceNode;
	        return true;
	    }
	    break;
	}

	case 10: {
	    AST.WhileLoop tree = (AST.WhileLoop)ast;
	    AST body = tree.body;
	    AST cond = tree.cond;
	    if (body==findNode) {
	        tree.body = replaceNode;
	        return true;
	    }
	    if (cond==findNode) {
	        tree.cond = replaceNode;
	        return true;
	    }
	    break;
	}

	case 11: {
	    AST.ForLoop tree = (AST.ForLoop)ast;
	    AST body = tree.body;
	    AST[] step = tree.step;
	    AST cond = tree.cond;
	    AST[] init = tree.init;
	    if (body==findNode) {
	        tree.body = replaceNode;
	        return true;
	    }
	    if (cond==findNode) {
	        tree.cond = replaceNode;
	        return true;
	    }
	    // After the single slots, the init and step arrays are searched, and these searches do
	    // descend into each element's own children.
	    if (replaceNode(init))
		return true;
	    if (replaceNode(step))
		return true;
	    break;
	}

	case 12: {
	    AST.Labelled tree = (AST.Labelled)ast;
	    if (tree.body==findNode) {
	        tree.body = replaceNode;
	        return true;
	    }
	    break;
	}

	case 13: {
	    AST.Switch tree = (AST.Switch)ast;
	    AST.Case[] cases = tree.cases;
	    if (tree.selector==findNode) {
	        tree.selector = replaceNode;
	        return true;
	    }
	    // Each case is searched in turn through its own tag branch, which checks its statement
	    // list and its pattern.
	    if (replaceNode(cases))
		return true;
	    break;
	}

	case 14: {
	    AST.Case tree = (AST.Case)ast;
	    AST[] stats=tree.stats;
	    AST pat = tree.pat;
	    // The statement list is checked before the pattern, so if the same object sits in both,
	    // the list entry is the one replaced.
	    if (replaceNode(stats))
		return true;
	    if (pat==findNode) {
	        tree.pat = replaceNode;
	        return true;
	    }
	    break;
	}

	case 15: {
	    AST.Synchronized tree = (AST.Synchronized)ast;
	    AST body = tree.body;
	    AST lock = tree.lock;
	    if (lock==findNode) {
	        tree.lock = replaceNode;
	        return true;
	    }
	    if (body==findNode) {
	        tree.body = replaceNode;
	        return true;
	    }
	    break;
	}

	case 16: {
	    AST.Try tree = (AST.Try)ast;
	    AST finalizer = tree.finalizer;
	    AST.Catch[] catchers = tree.catchers;
	    if (tree.body==findNode) {
	        tree.body = replaceNode;
	        return true;
	    }
	    if (finalizer==findNode) {
	        tree.finalizer = replaceNode;
	        return true;
	    }
	    // Each catch clause is visited through tag 17, which checks only the direct entries of its
	    // statement list.
	    if (replaceNode(catchers))
		return true;
	    break;
	}

	case 17: {
	    AST.Catch tree=(AST.Catch)ast;
	    if (replaceNode(tree.stats))
		return true;
	    break;
	}

	case 18: {
	    AST.Conditional tree = (AST.Conditional)ast;
	    AST elsepart = tree.elsepart;
	    AST thenpart = tree.thenpart;
	    // Slots are tried in the order cond, elsepart, thenpart. For example, if one object is
	    // both the condition and the then part, only tree.cond receives the replacement.
	    if (tree.cond==findNode) {
	        tree.cond = replaceNode;
	        return true;
	    }
	    if (elsepart==findNode) {
	        tree.elsepart = replaceNode;
	        return true;
	    }
	    if (thenpart==findNode) {
	        tree.thenpart = replaceNode;
	        return true;
	    }
	    break;
	}

	case 19: {
	    AST.Exec tree = (AST.Exec)ast;
	    if (tree.expr==findNode) {
	        tree.expr = replaceNode;
	        return true;
	    }
	    break;
	}

	case 22: {
	    AST.Return tree = (AST.Return)ast;
	    if (tree.expr==findNode) {
	        tree.expr = replaceNode;
	        return true;
	    }
	    break;
	}


	//
	// Expression Nodes:
	//
	case 27: {
	    AST.Aggregate tree = (AST.Aggregate)ast;
	    AST[] elems = tree.elems;
	    if (replaceNode(elems))
		return true;
	    break;
	}

	case 28: {
	    AST.Apply tree = (AST.Apply)ast;
	    AST[] args = tree.args;
	    if (tree.fn==findNode) {
	        tree.fn = replaceNode;
	        return true;
	    }
	    if (replaceNode(args))
		return true;
	    break;
	}

	case 29: {
	    AST.NewClass tree = (AST.NewClass)ast;
	    AST[] args = tree.args;
	    AST clazz = tree.clazz;
	    if (tree.encl==findNode) {
	        tree.encl = replaceNode;
	        return true;
	    }
	    if (clazz==findNode) {
	        tree.clazz = replaceNode;
	        return true;
	    }
	    if (replaceNode(args))
		return true;
	    break;
	}

	case 30: {
	    AST.NewArray tree = (AST.NewArray)ast;
 	    AST[] dims = tree.dims;
	    if (tree.elemtype==findNode) {
	        tree.elemtype = replaceNode;
	        return true;
	    }
	    if (replaceNode(dims))
		return true;
	    break;
	}

	case 31: {
	    AST.Assign tree = (AST.Assign)ast;
	    AST rhs = tree.rhs;
	    if (tree.lhs==findNode) {
	        tree.lhs = replaceNode;
	        return true;
	    }
	    if (rhs==findNode) {
	        tree.rhs = replaceNode;
	        return true;
	    }
	    break;
	}

	case 32: {
	    AST.Assignop tree = (AST.Assignop)ast;
	    AST rhs = tree.rhs;
	    if (tree.lhs==findNode) {
	        tree.lhs = replaceNode;
	        return true;
	    }
	    if (rhs==findNode) {
	        tree.rhs = replaceNode;
	        return true;
	    }
	    break;
	}

	case 33: {
	    AST.Binop tree = (AST.Binop)ast;
	    AST rhs = tree.rhs;
	    if (tree.lhs==findNode) {
	        tree.lhs = replaceNode;
	        return true;
	    }
	    if (rhs==findNode) {
	        tree.rhs = replaceNode;
	        return true;
	    }
	    break;
	}

	case 34: {
	    AST.Unop tree = (AST.Unop)ast;
	    if (tree.operand==findNode) {
	        tree.operand = replaceNode;
	        return true;
	    }
	    break;
	}

	case 35: {
	    AST.Typeop tree = (AST.Typeop)ast;
	    AST clazz = tree.clazz;
	    if (tree.expr==findNode) {
	        tree.expr = replaceNode;
	        return true;
	    }
	    if (clazz==findNode) {
	        tree.clazz = replaceNode;
	        return true;
	    }
	    break;
	}

	case 36: {
	    AST.Index tree = (AST.Index)ast;
	    AST index = tree.index;
	    if (tree.indexed==findNode) {
	        tree.indexed = replaceNode;
	        return true;
	    }
	    if (index==findNode) {
	        tree.index = replaceNode;
	        return true;
	    }
	    break;
	}

	case 37: {
	    AST.Select tree = (AST.Select)ast;
	    if (tree.selected==findNode) {
	        tree.selected = replaceNode;
	        return true;
	    }
	    break;
	}

	case 39: {
	    AST.Self tree = (AST.Self)ast;
	    AST encl = tree.encl;
	    if (encl==findNode) {
	        tree.encl = replaceNode;
	        return true;
	    }
	    break;
	}

	// Nodes with this tag are treated as having no replaceable children, which gives the same
	// result as an unknown tag.
	case 51:
	    return false;

	case 52: {
	    AST.SearchRange tree = (AST.SearchRange)ast;
	    AST exp2 = tree.exp2;
	    if (tree.exp1==findNode) {
	        tree.exp1 = replaceNode;
	        return true;
	    }
	    if (exp2==findNode) {
	        tree.exp2 = replaceNode;
	        return true;
	    }
	    break;
	}

	//
	// SQL Nodes:
	//
	case 55: {
	    AST.SQLStatement tree = (AST.SQLStatement)ast;
	    AST executing = tree.executing;
	    AST[] selectTargets=tree.selectTargets;
	    AST[] dynamicParameters=tree.dynamicParameters;
	    if (executing==findNode) {
	        tree.executing = replaceNode;
	        return true;
	    }
	    if (replaceNode(dynamicParameters))
		return true;
	    if (replaceNode(selectTargets))
		return true;
	    break;
	}

	case 56: {
	    AST.SQLCall tree = (AST.SQLCall)ast;
	    AST executing = tree.executing;
	    AST[] intoList=tree.intoList;
	    AST returningVar=tree.returningVar;
	    AST[] argList=tree.argList;
	    if (returningVar==findNode) {
	        tree.returningVar = replaceNode;
	        return true;
	    }
	    if (executing==findNode) {
	        tree.executing = replaceNode;
	        return true;
	    }
	    if (replaceNode(argList))
		return true;
	    // A missing into-list ends the search of this node with false, the same outcome the array
	    // helper gives for null.
	    if (intoList==null)
	    	return false;
	    if (replaceNode(intoList))
		return true;
	    break;
	}

	case 57: {
	    AST.SQLIterate tree = (AST.SQLIterate)ast;
	    AST executing = tree.executing;
	    AST[] intoList=tree.intoList;
	    AST resultSet=tree.resultSet;
	    if (resultSet==findNode) {
	        tree.resultSet = replaceNode;
	        return true;
	    }
	    if (executing==findNode) {
	        tree.executing = replaceNode;
	        return true;
	    }
	    if (replaceNode(intoList))
		return true;
	    break;
	}

	case 58: {
	    AST.SQLPrepare tree = (AST.SQLPrepare)ast;
	    AST procedureName = tree.procedureName;
	    AST preparedCall = tree.preparedCall;
	    if (procedureName==findNode) {
	        tree.procedureName = replaceNode;
	        return true;
	    }
	    if (preparedCall==findNode) {
	        tree.preparedCall = replaceNode;
	        return true;
	    }
	    break;
	}

	case 59: {
	    AST.SQLExecute tree = (AST.SQLExecute)ast;
	    AST[] returningList=tree.returningList;
	    AST[] usingList=tree.usingList;
	    AST preparedCall=tree.preparedCall;
	    if (preparedCall==findNode) {
	        tree.preparedCall = replaceNode;
	        return true;
	    }
	    if (replaceNode(usingList))
		return true;
	    if (replaceNode(returningList))
		return true;
	    break;
	}

	case 60: {
	    AST.SQLVariable tree = (AST.SQLVariable)ast;
	    AST packageVariable = tree.packageVariable;
	    AST targetOrValue = tree.targetOrValue;
	    if (packageVariable==findNode) {
	        tree.packageVariable = replaceNode;
	        return true;
	    }
	    if (targetOrValue==findNode) {
	        tree.targetOrValue = replaceNode;
	        return true;
	    }
	    break;
	}

	//
	// Externalizable Nodes:
	//

	case 53: {
	    AST.ExternalRef tree = (AST.ExternalRef)ast;
	    AST form = tree.form;
	    if (form==findNode) {
	        tree.form = replaceNode;
	        return true;
	    }
	    break;
	}

	}
	// Tags not listed in the switch, and nodes where no slot matched, report no replacement.
	return false;
    }

    /**
     * Walks the array in index order. For each element it first compares the element itself with
     * the target and then searches that element's children, so a match in a shallower slot wins
     * over a deeper one in the same element. A match is written back into the array itself, so
     * every holder of this array sees the new node. A null array counts as no match.
     */
    private static boolean replaceNode(AST[] arr) {
	AST key = findNode;
	if (arr != null) {
	    for (int i = 0, top = arr.length; i < top; i++) {
		AST next = arr[i];
		// The target is compared by reference, so a structurally equal but distinct node does not
		// match.
		if (next==key) {
		    arr[i] = replaceNode;
		    return true;
		}
		if (replaceNode(next))
		    return true;
	    }
	}
	return false;
    }

    /**
     * Compares only the head of each cell with the target and does not descend into the elements.
     * For example, an expression inside a statement in a block's list is not reached through this
     * list.
     */
    private static boolean replaceNode(List rest) {
	AST key = findNode;
	// The cast below relies on the loop condition: every cell that is not empty is treated as a
	// Cons.
	for (; !rest.isEmpty(); rest = rest.net$sf$valnerio$lang$List$tail()) {
		List.Cons cons = (List.Cons)rest;
	    if (cons.head==key) {
	        // The cell is modified in place, so every holder of this list, or of a tail that
	        // includes this cell, sees the replacement.
	        cons.head = replaceNode;
	        return true;
	    }
	}
	return false;
    }

    /**
     * Stops at the first catch clause whose own search succeeds; a null array counts as no match.
     */
    private static boolean replaceNode(AST.Catch[] arr) {
	if (arr != null) {
	    for (int i = 0; i < arr.length; i++)
		if (replaceNode(arr[i])) {
		    return true;
		}
	}
	return false;
    }

    /**
     * Stops at the first case whose own search succeeds; a null array counts as no match.
     */
    private static boolean replaceNode(AST.Case[] arr) {
	if (arr != null) {
	    for (int i = 0; i < arr.length; i++)
		if (replaceNode(arr[i])) {
		    return true;
		}
	}
	return false;
    }

}
