@file:JvmName("Sample")
package a.b

import kotlin.math.*
import java.util.List as JList;

/**
 * This file must parse without syntax errors and, together with Sample.kts, reach every listener
 * method, so dropping a construct can fail the coverage check.
 */
typealias Handler<T> = suspend T.(x: Int) -> Unit

@Target(AnnotationTarget.CLASS) annotation class Ann(val v: String = "")

sealed interface Shape
fun interface Action { fun run() }
expect class Platform
value class Id(val raw: Int)

/**
 * This one header combines an annotation list, variance, a reified parameter, an actual
 * constructor, a trailing comma, delegation, a function supertype and a where clause.
 */
@[Ann Ann("x")] data class Point<out T : Any, in R, @Ann reified U>
actual constructor(val x: Int = 0, private var y: Int, vararg z: Int,) :
	Shape, @Ann Base(1), Action by impl, (Int) -> Unit where T : Comparable<T>, R : Any {
	init { println(x) }
	companion object Factory : Maker {
		const val ZERO = 0x1F_FFL
	}
	constructor(a: Int) : this(a, 0)
	inner class In
	override fun invoke(p: Int) {}
	lateinit var name: String
	val size: Int
		get() = x + y
	var field2 = 1
		private set
	var w: Int = 0
		get
		set(value) { field = value }
}

enum class Color(val rgb: Int) {
	RED(1) { override fun f() = 1 },
	/**
	 * The entries end with a trailing comma followed by ';'.
	 */
	GREEN(2),;
	open fun f() = 0
}

object Registry : Any() {
	protected open infix fun <T> Int.shl2(other: T?): Map<in String, out List<*>>? = null
}

abstract class Box<T> : Parent {
	constructor(t: T) : super(t)
	abstract val ((Int) -> Unit)?.hook: dynamic
	final override tailrec operator inline external fun get(i: Int, noinline f: () -> Unit, crossinline g: (a: Int) -> Unit): Int = i
}

internal fun <T> T.test(@param:Ann vararg items: Int, n: Int = 1): Unit where T : Any {
	val (a, _, c) = Triple(1, 2, 3)
	// Raw string with a nested template, embedded quotes and a lone "$".
	var s = """multi ${"in" + "$a"} $c "q"" $ """
	val t = "line\t\u0041 $a ${b.c} $"
	loop@ for ((i, j) in map) {
		for (k: Int in 1..n) if (k % 2 == 0) continue@loop else break@loop
	}
	while (s != null) s = null
	do { a++ } while (a < 10)
	// Assignments to indexed, member and parenthesized targets, then each compound operator.
	arr[0] = 1; a.b = 2; (c) = 3; x += 1; (y) -= 2; z *= 3; w /= 4; v %= 5
	@Suppress("x") val q = (1L + 2u) * 3uL / 4.5 - 1e3 % 2.5f - 0b1010 as Int as? Long
	val ch = '\n' + 'a'.code + '\''
	val b = !true && false || x === y && x !== y && x == y
	val r = a?.b!!.c?:d ?: e
	val cmp = a < b && c > d && e <= f && g >= h && i in j && k !in l && m is String && n !is Int
	f<Int>(1, *arr, name = 2) lbl@{ x -> x }
	g { (p, q): Pair<Int, Int>, r: Int -> p }
	++i; --i; i--; -i; +i
	val fn = fun Int.(x): Int { return@fn x }
	val o = object : Runnable, Action { override fun run() {} }
	val refs = listOf(::test, String::length, Point::class, this@test, super<Any>@Box.hashCode())
	val list = [1, 2]
	// A when with a subject binding, several conditions in one branch, range and type tests, and a
	// block else.
	val res = when (val v = x) { in 1..2, 3 -> 1; is String -> 2; else -> { 3 } }
	when { x -> y }
	try { throw Exception() } catch (e: Exception) { return } finally { }
	return if (a) b else c
}

val <T> List<T>.last2: T by lazy { this[size - 1] }
