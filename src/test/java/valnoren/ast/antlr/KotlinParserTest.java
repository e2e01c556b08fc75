/*
 * Checks the generated Kotlin lexer and parser by parsing source text and recording every listener
 * callback as the method name plus the matched rule's text. A dynamic proxy of the listener
 * interface does the recording. Syntax errors are collected as "line:column" strings instead of
 * being printed. The tests then assert that the sample files parse cleanly and that every callback
 * fires in properly nested enter/exit pairs. They also assert that broken input reports positions
 * yet still walks to the end, and that operators, newlines and string templates give the expected
 * rule nesting.
 */
package valnoren.ast.antlr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.junit.jupiter.api.Test;

class KotlinParserTest {
	/**
	 * Both lists keep growing across `walk` calls within one test, so the sample test checks the
	 * `.kt` and `.kts` walks together.
	 */
	private final List<String> errors = new ArrayList<>();
	private final List<String> calls = new ArrayList<>();

	private void walk(String source, boolean script) {
		KotlinParser parser = new KotlinParser(new CommonTokenStream(new KotlinLexer(CharStreams.fromString(source))));
		// Drops the default console listener so only the collecting listener below sees syntax
		// errors.
		parser.removeErrorListeners();
		parser.addErrorListener(new BaseErrorListener() {
			@Override
			public void syntaxError(Recognizer<?, ?> recognizer, Object symbol, int line, int column, String message, RecognitionException e) {
				errors.add(line + ":" + column);
			}
		});
		ParseTree tree = script ? parser.script() : parser.kotlinFile();
		KotlinParserListener listener = (KotlinParserListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { KotlinParserListener.class }, (proxy, method, args) -> {
					// The proxy also receives `Object` methods and the generic callbacks inherited
					// by the listener interface. Only methods declared on the interface itself
					// have a rule context as their first argument, so only those are recorded.
					if (method.getDeclaringClass() == KotlinParserListener.class) {
						// `getText` joins token texts without spaces or tabs. For example, `a + b
						// * c` is recorded as "a+b*c".
						calls.add(method.getName() + " " + ((ParserRuleContext) args[0]).getText());
					}
					return null;
				});
		ParseTreeWalker.DEFAULT.walk(listener, tree);
	}

	private String resource(String name) throws Exception {
		return new String(getClass().getResourceAsStream(name).readAllBytes(), StandardCharsets.UTF_8);
	}

	private void assertCalled(String... expected) {
		for (String call : expected) {
			assertTrue(calls.contains(call), call);
		}
	}

	@Test
	void samplesFireEveryListenerMethodInPairs() throws Exception {
		walk(resource("/Sample.kt"), false);
		walk(resource("/Sample.kts"), true);
		assertEquals(List.of(), errors);
		Deque<String> open = new ArrayDeque<>();
		for (String call : calls) {
			if (call.startsWith("enter")) {
				// Strips "enter" (5 characters) or "exit" (4 characters). For example,
				// "enterStatement x" and "exitStatement x" both become "Statement x", so each exit
				// must match the innermost open enter.
				open.push(call.substring(5));
			} else {
				assertEquals(open.pop(), call.substring(4));
			}
		}
		assertTrue(open.isEmpty());
		for (Method method : KotlinParserListener.class.getDeclaredMethods()) {
			// Both the enter and exit methods for this rule are left out of the coverage check.
			if (!method.getName().endsWith("ParenthesizedUserType")) {
				// The trailing space keeps one rule name from matching a longer one that shares
				// its prefix.
				assertTrue(calls.stream().anyMatch(call -> call.startsWith(method.getName() + " ")), method.getName());
			}
		}
	}

	@Test
	void brokenInputReportsPositionsAndStillWalks() {
		walk("fun f( {\n\tval = 1\n}\nclass C", false);
		// Columns start at 0. The first error is at the `{` after "fun f( ", and the second is at
		// the `=` after "\tval ".
		assertEquals("1:7", errors.get(0));
		assertTrue(errors.contains("2:5"), errors::toString);
		// Even after errors, the walk reaches the root rule's exit as its last callback.
		assertTrue(calls.get(calls.size() - 1).startsWith("exitKotlinFile "));
	}

	@Test
	void operatorsNestAsInKotlin() {
		walk("a + b * c\na ?: b\nx in 1..n\nf<Int>(1)\nd < e", true);
		assertEquals(List.of(), errors);
		assertCalled("enterAdditiveExpression a+b*c", "enterMultiplicativeExpression b*c", "enterElvisExpression a?:b",
				"enterInfixOperation xin1..n", "enterRangeExpression 1..n", "enterPostfixUnaryExpression f<Int>(1)",
				"enterTypeArguments <Int>", "enterComparison d<e");
		// Only `d < e` yields a comparison operator; the `<` in `f<Int>(1)` is parsed as type
		// arguments.
		assertEquals(1, calls.stream().filter(call -> call.startsWith("enterComparisonOperator")).count());
	}

	@Test
	void newlinesEndStatementsButNotCallChains() {
		walk("val a = 1\n-2\nfoo()\n\t.bar()\n\t?.baz()", true);
		assertEquals(List.of(), errors);
		// The `-2` after a newline is recorded as its own statement rather than a subtraction.
		// Lines starting with `.` or `?.` continue the call chain, and their newlines stay in the
		// recorded text while tabs do not.
		assertCalled("enterStatement vala=1", "enterStatement -2", "enterStatement foo()\n.bar()\n?.baz()");
	}

	@Test
	void stringTemplatesNestInBothKinds() {
		walk("\"a $b ${c + \"d\"}\" + \"\"\"e ${\"\"\"f\"\"\"} $g \"\"\"", true);
		assertEquals(List.of(), errors);
		// The last three strings show nesting: a line string inside a template, and a multi-line
		// string inside a multi-line template, each parsed as content of its own kind.
		assertCalled("enterLineStringContent $b", "enterLineStringExpression ${c+\"d\"}", "enterLineStringContent d",
				"enterMultiLineStringExpression ${\"\"\"f\"\"\"}", "enterMultiLineStringContent $g", "enterMultiLineStringContent f");
	}
}
