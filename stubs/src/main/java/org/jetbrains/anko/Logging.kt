// Stand-in for Anko Commons (org.jetbrains.anko) logging: the AnkoLogger interface and its factory
// function (a logger's tag is its class's simple name, cut to Android's 23 characters).
@file:JvmName("LoggingKt")

package org.jetbrains.anko

interface AnkoLogger {
    val loggerTag: String
        get() = getTag(javaClass)
}

fun AnkoLogger(clazz: Class<*>): AnkoLogger = object : AnkoLogger {
    override val loggerTag = getTag(clazz)
}

private fun getTag(clazz: Class<*>): String = clazz.simpleName.take(23)
