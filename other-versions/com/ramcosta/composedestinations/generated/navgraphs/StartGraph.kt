/*
 * Declares a singleton navigation graph routed at "start" with no arguments, deep links or nested
 * graphs. It names a start route and a fixed list of destinations. Its invoke overloads return the
 * object itself, and its argument readers produce Unit.
 */
package com.ramcosta.composedestinations.generated.navgraphs

import I3.a_2 as NavGraphBase
import I3.i_2 as NavGraphFactory
import I3.k_2 as NavGraphSpec
import I3.m_2 as DestinationSpec
import I3.n_2 as RouteSpec

import S1.e_2 as NavArgument
import S1.l_2 as NavBackStackEntry
import S1.u_2 as NavDeepLink

import android.os.Bundle

import androidx.lifecycle.M as SavedStateHandle

import x3.b_2

import z3.r_2

public data object StartGraph : NavGraphBase(), NavGraphSpec {
  /**
   * This start route is also the third entry of the destinations list below.
   */
  override val startRoute: RouteSpec = z3.a_2.l

  override val route: String = "start"

  override val arguments: List<NavArgument>
    get() = emptyList()

  override val deepLinks: List<NavDeepLink>
    get() = emptyList()

  /**
   * A getter, so every read builds a fresh list.
   */
  override val destinations: List<DestinationSpec>
    get() = listOf(z3.l_2.a, z3.a_2.k, z3.a_2.l, r_2.a, z3.a_2.m)

  override val nestedNavGraphs: List<NavGraphSpec> = listOf()

  override val defaultTransitions: w3.a_2 = b_2.q

  /**
   * With no arguments to bind, the graph serves as its own factory.
   */
  public operator fun invoke(): NavGraphFactory = this

  public override operator fun invoke(navArgs: Unit): NavGraphFactory = this

  public override fun argsFrom(navBackStackEntry: NavBackStackEntry): Unit =
      super.argsFrom(navBackStackEntry) as Unit

  public override fun argsFrom(savedStateHandle: SavedStateHandle) {
  }

  public override fun argsFrom(bundle: Bundle?) {
  }

  /**
   * The three requireGraphArgs overloads only defer to the base checks.
   */
  public override fun requireGraphArgs(navBackStackEntry: NavBackStackEntry) {
    super.requireGraphArgs(navBackStackEntry)
  }

  public override fun requireGraphArgs(savedStateHandle: SavedStateHandle) {
    super.requireGraphArgs(savedStateHandle)
  }

  public override fun requireGraphArgs(bundle: Bundle?) {
    super.requireGraphArgs(bundle)
  }

  public override fun toString(): String = "StartGraph"
}
