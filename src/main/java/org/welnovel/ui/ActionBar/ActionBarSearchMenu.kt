package org.welnovel.ui.ActionBar

/** The search menu that a builder attaches to its bar; the search itself lives in the searchable item. */
class ActionBarSearchMenu
