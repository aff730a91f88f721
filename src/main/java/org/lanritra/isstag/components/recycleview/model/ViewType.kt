package org.lanritra.isstag.components.recycleview.model

/** Interface for defining different view types for RecyclerView with different rows/columns.  */
interface ViewType {

  /**
   * View type for determining the layout of the view.
   *
   * @return The view type associated with the layout of the view.
   */
  val viewType: Int

  /**
   * The values must stay distinct, because an adapter picks the layout from this number alone.
   */
  companion object {

    const val LINE = 0
    const val ITEM = 1
    const val HEADER = 2
  }
}
