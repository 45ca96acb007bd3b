/*
 * run does nothing beyond calling the wrapped lambda once per invocation.
 */
package com.galtara.vanta.edge

// Adapts a Kotlin function to a Runnable.
internal class FunctionRunnable(private val function: () -> Unit) : Runnable {
  override fun run() = function()
}
