/*
 * Holds a form command's parsed pieces and generates its AST: a nested class extending
 * `NXJCommand` plus a field holding an instance of it. The class constructor passes the command
 * name, the enclosing container instance, the mode, the enabled flag, the edit action, and an
 * optional upload-disabled flag to the superclass, then hands `this` to `us$addCommand`. Members
 * are the constructor, an optional hide-when method, and one or two `run` methods.
 * `generateClassDef` may run only once per instance and needs a position set beforehand.
 */
package com.torrovo.nxj.compiler.util.fx;

import com.torrovo.nxj.compiler.util.CompilerSupport;

import net.sf.valnerio.compiler.AST;
import net.sf.valnerio.compiler.ASTgen;
import net.sf.valnerio.compiler.Basic;
import net.sf.valnerio.compiler.IntConst;
import net.sf.valnerio.compiler.Name;
import net.sf.valnerio.lang.ListBuffer;

final class CommandMetaData
extends MetaData {
    private final ContainerMetaData parentContainer;
    private AST.VarDef[] formalParameters;
    private AST[] thrown;
    private int activeMode;
    private boolean enabled;
    private int editAction;
    private AST.FunDef hideWhen;
    private AST[] body;
    private boolean uploadDisabled;

    private CommandMetaData() {
        this.parentContainer = null;
        throw new IllegalStateException();
    }

    CommandMetaData(int pos, Name commandName, ContainerMetaData parentContainer, AST.VarDef[] formalParameters, AST[] thrown, int activeMode, boolean enabled, int editAction, boolean uploadDisabled, AST.FunDef hideWhen, AST[] body) {
        super(commandName);
        this.setPosition(pos);
        this.parentContainer = parentContainer;
        this.formalParameters = formalParameters;
        this.thrown = thrown;
        this.activeMode = activeMode;
        this.enabled = enabled;
        this.editAction = editAction;
        this.uploadDisabled = uploadDisabled;
        this.hideWhen = hideWhen;
        this.body = body;
    }

    AST.ClassDef generateClassDef() {
        // The flag guard makes a second call fail the assertion instead of generating a duplicate
        // class.
        MetaData.assert_(!this.generateHasBeenDone);
        this.generateHasBeenDone = true;
        MetaData.assert_(this.isPositionSet());
        int n = this.pos;
        ListBuffer superArgs = new ListBuffer();
        ListBuffer ctorStats = new ListBuffer();
        superArgs.net$sf$valnerio$lang$ListBuffer$append(CompilerSupport.buildOptionalStringLiteral(n, this.getName().toString()));
        // Builds a qualified `this` on the parent container's name, so the command receives the
        // enclosing container instance.
        superArgs.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(n).Self(ASTgen.at(n).Ident(this.parentContainer.getName()), Basic.thisS));
        superArgs.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(n).Literal(new IntConst(this.activeMode)));
        superArgs.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(n).Ident(this.enabled ? Basic.trueS : Basic.falseS));
        superArgs.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(n).Literal(new IntConst(this.editAction)));
        // The extra `true` is appended only when uploads are disabled, so the super call takes
        // five or six arguments.
        if (this.uploadDisabled) {
            superArgs.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(n).Ident(Basic.trueS));
        }
        ctorStats.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(n).Exec(ASTgen.at(n).Apply(ASTgen.at(n).Self(null, Basic.superS), ASTgen.toArray(superArgs))));
        // Runs after the super call because a constructor must call super first; it passes the
        // finished instance to `us$addCommand`.
        ctorStats.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(n).Exec(ASTgen.at(n).Apply(ASTgen.at(n).Ident(Name.fromString("us$addCommand")), new AST[]{ASTgen.at(n).Self(null, Basic.thisS)})));
        AST.FunDef ctorMethod = ASTgen.at(n).FunDef(Basic.initS, 1, null, ASTgen.emptyVarDefs, ASTgen.emptyASTs, ASTgen.toArray(ctorStats));
        ListBuffer members = new ListBuffer();
        members.net$sf$valnerio$lang$ListBuffer$append(ctorMethod);
        if (this.hideWhen != null) {
            members.net$sf$valnerio$lang$ListBuffer$append(this.hideWhen);
        }
        // With no declared throws clause, both `run` methods default to throwing `Exception`.
        if (this.thrown == null) {
            this.thrown = new AST[]{ASTgen.at(n).Ident(Name.fromString("Exception"))};
        }
        AST.FunDef runMethod = null;
        AST.VarDef[] runMethodFormals = ASTgen.emptyVarDefs;
        AST.VarDef[] varDefArray = this.formalParameters;
        if (varDefArray != null && varDefArray.length > 0) {
            // no-arg run() that forwards nulls to the parameterized run
            AST[] actuals = new AST[varDefArray.length];
            // One null per declared parameter; for example, two parameters give `run(null, null)`.
            for (int i = 0; i < varDefArray.length; ++i) {
                actuals[i] = ASTgen.at(n).Ident(Basic.nullS);
            }
            // The throws list is copied here so the two `run` methods do not share the same AST
            // nodes.
            runMethod = ASTgen.at(n).FunDef(Name.fromString("run"), 1, ASTgen.at(n).TypeIdent(9), ASTgen.emptyVarDefs, ASTgen.copy(this.thrown), new AST[]{ASTgen.at(n).Exec(ASTgen.at(n).Apply(ASTgen.at(n).Ident(Name.fromString("run")), actuals))});
            members.net$sf$valnerio$lang$ListBuffer$append(runMethod);
            runMethodFormals = varDefArray;
        }
        // Always emitted. Without parameters it is the only `run`, with an empty parameter list;
        // otherwise it carries the declared parameters and the command body.
        runMethod = ASTgen.at(n).FunDef(Name.fromString("run"), 1, ASTgen.at(n).TypeIdent(9), runMethodFormals, this.thrown, this.body);
        members.net$sf$valnerio$lang$ListBuffer$append(runMethod);
        AST.ClassDef commandDef = ASTgen.at(n).ClassDef(this.getName(), 17, ASTgen.emptyTypeFormals, ASTgen.at(n).Ident(Name.fromString("NXJCommand")), ASTgen.emptyASTs, ASTgen.toArray(members));
        commandDef.pos = this.pos;
        return commandDef;
    }

    /**
     * Declares a field with the same name as the generated class, typed as that class and
     * initialized with a no-argument `new`, at the caller-supplied position `n` rather than the
     * command's own.
     */
    AST.VarDef generateInstanceVariable(int n) {
        Name commandName = this.getName();
        AST.Ident commandType = ASTgen.at(n).Ident(commandName);
        AST newExpression = ASTgen.at(n).NewClass(null, commandType, ASTgen.emptyASTs, null);
        return ASTgen.at(n).VarDef(commandName, 17, commandType, newExpression);
    }
}
