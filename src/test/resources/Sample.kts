#!/usr/bin/env kotlin
import java.io.File

val greeting = "hi"
println(greeting)
val n = 1
-2
File(".").listFiles()
	?.map { it.name }
	.orEmpty()
