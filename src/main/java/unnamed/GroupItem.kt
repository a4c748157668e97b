package unnamed

/** A dispatch group. */
class GroupItem
