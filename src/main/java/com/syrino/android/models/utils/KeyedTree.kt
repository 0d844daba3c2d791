package com.syrino.android.models.utils

/**
 * A tree-like data structure.
 *
 * @param K The key property type of its nodes.
 * @param V The value property type of its nodes.
 *
 * @property root The root node of the created tree.
 *
 * @param rootKey The value of the root's key.
 * @param rootValue The value of the root's value.
 */
class KeyedTree<K, V>(rootKey: K, rootValue: V? = null)
{
    val root: KeyedTreeNode<K, V?> = KeyedTreeNode(rootKey, rootValue)

    // @formatter:off
    /**
     * Finds a node by a listing of keys.
     *
     * @example Example:
     *   // Each node holds a key/value pair that maps to its children
     *     {root}
     *      -> 0:{}
     *          -> 4:"root.0.4"
     *              -> 8:"root.0.4.8"
     *      -> 1:{}
     *          -> 2:{}
     *              -> 5:"root.1.2.5"
     *              -> 6:{}
     *                  -> 7:"root.1.2.6.7"
     *      -> 3:"root.3"
     *
     *   tree.findNodeByKeys(1, 2, 6, 7) == node@root.1.2.6.7
     *   tree.findNodeByKeys(1, 2, 6)    == node@root.1.2.6
     *   tree.findNodeByKeys(3)          == node@root.3
     */
    fun findNodeByKeys(vararg childrenKeys: K): KeyedTreeNode<K, V?>?
    {
        // Needs at least one key, since first() throws NoSuchElementException on an empty call.
        when
        {
            !root.hasChild(childrenKeys.first()) -> return null
            else ->
            {
                // Walks one level per key. The return inside the inline fold exits the whole
                // function, so any missing key yields null; in the example, keys 1, 2, 9 reach
                // root.1.2 and then return null.
                return childrenKeys.fold(initial = root) { currentNode, key ->
                    when
                    {
                        currentNode.hasChild(key) -> currentNode.getChild(key)!!
                        else -> return null
                    }
                }
            }
        }
    }
    // @formatter:on

    fun childrenCount(): Int = root.childrenCount()
    fun hasChild(key: K): Boolean = root.hasChild(key)
    fun getChild(key: K): KeyedTreeNode<K, V?>? = root.getChild(key)
    /**
     * Replaces any existing child under the same key, dropping its subtree.
     */
    fun putChild(key: K, value: V?): KeyedTreeNode<K, V?> = root.putChild(key, value)
}
