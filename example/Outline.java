/*
 * Parses a Kotlin source file named on the command line and prints an indented outline of its
 * package, imports and declarations. `main` picks the script or file entry rule from the file
 * suffix, then walks the tree with this listener. Each declaration's enter callback prints a kind
 * and name at the current depth and raises the depth through `open`. The matching exit lowers it
 * again, so members print one level deeper than their container. Package and import lines print
 * without changing the depth.
 */
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import valnoren.ast.antlr.KotlinLexer;
import valnoren.ast.antlr.KotlinParser;
import valnoren.ast.antlr.KotlinParserBaseListener;

public class Outline extends KotlinParserBaseListener {
	/**
	 * Indentation level, two spaces per step. Each `open` raises it and each paired exit lowers
	 * it, so an enter handler that calls `open` needs an exit handler that decrements.
	 */
	private int depth;

	public static void main(String[] args) throws Exception {
		KotlinParser parser = new KotlinParser(new CommonTokenStream(new KotlinLexer(CharStreams.fromFileName(args[0]))));
		// Only a name ending in `.kts` uses the script rule; any other name is parsed as an
		// ordinary Kotlin file.
		ParserRuleContext tree = args[0].endsWith(".kts") ? parser.script() : parser.kotlinFile();
		ParseTreeWalker.DEFAULT.walk(new Outline(), tree);
	}

	private void print(String kind, String name) {
		System.out.println("  ".repeat(depth) + kind + " " + name);
	}

	private void open(String kind, ParserRuleContext name) {
		// A declaration with no name prints the kind followed by a single space. For example, an
		// unnamed companion object prints "companion object ".
		print(kind, name == null ? "" : name.getText());
		depth++;
	}

	@Override
	public void enterPackageHeader(KotlinParser.PackageHeaderContext ctx) {
		if (ctx.identifier() != null) print("package", ctx.identifier().getText());
	}

	@Override
	public void enterImportHeader(KotlinParser.ImportHeaderContext ctx) {
		KotlinParser.ImportAliasContext alias = ctx.importAlias();
		// `java.util.List as JList` prints "import java.util.List as JList", and `kotlin.math.*`
		// prints "import kotlin.math.*". The text comes from `getText`, which drops whitespace
		// between tokens.
		print("import", ctx.identifier().getText() + (ctx.MULT() != null ? ".*" : "") + (alias != null ? " as " + alias.simpleIdentifier().getText() : ""));
	}

	@Override public void enterClassDeclaration(KotlinParser.ClassDeclarationContext ctx) { open(ctx.INTERFACE() != null ? "interface" : "class", ctx.simpleIdentifier()); }
	@Override public void exitClassDeclaration(KotlinParser.ClassDeclarationContext ctx) { depth--; }
	@Override public void enterObjectDeclaration(KotlinParser.ObjectDeclarationContext ctx) { open("object", ctx.simpleIdentifier()); }
	@Override public void exitObjectDeclaration(KotlinParser.ObjectDeclarationContext ctx) { depth--; }
	@Override public void enterCompanionObject(KotlinParser.CompanionObjectContext ctx) { open("companion object", ctx.simpleIdentifier()); }
	@Override public void exitCompanionObject(KotlinParser.CompanionObjectContext ctx) { depth--; }
	@Override public void enterTypeAlias(KotlinParser.TypeAliasContext ctx) { open("typealias", ctx.simpleIdentifier()); }
	@Override public void exitTypeAlias(KotlinParser.TypeAliasContext ctx) { depth--; }
	@Override public void enterFunctionDeclaration(KotlinParser.FunctionDeclarationContext ctx) { open("fun", ctx.simpleIdentifier()); }
	@Override public void exitFunctionDeclaration(KotlinParser.FunctionDeclarationContext ctx) { depth--; }

	@Override public void enterPropertyDeclaration(KotlinParser.PropertyDeclarationContext ctx) {
		// A destructuring declaration prints its whole multi-variable text. For example, `val (a,
		// _, c)` prints "val (a,_,c)".
		open(ctx.VAL() != null ? "val" : "var", ctx.variableDeclaration() != null ? ctx.variableDeclaration().simpleIdentifier() : ctx.multiVariableDeclaration());
	}
	@Override public void exitPropertyDeclaration(KotlinParser.PropertyDeclarationContext ctx) { depth--; }
}
