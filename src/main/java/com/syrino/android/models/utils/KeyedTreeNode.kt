package com.syrino.android.models.utils

/**
 * A node for a [KeyedTree].
 *
 * @param K The key property type of its nodes.
 * @param V The value property type of its nodes.
 */
class KeyedTreeNode<K, V>(val key: K,
                          var value: V?)
{
    val parent: KeyedTreeNode<K, V?>? = null
    val children: HashMap<K, KeyedTreeNode<K, V?>> = HashMap()

    fun childrenCount(): Int = children.size
    fun hasChild(key: K): Boolean = children.containsKey(key)
    fun hasAnyChild(vararg keys: K): Boolean = keys.any(predicate = { hasChild(it) })
    /**
     * Keeps the order of the given keys, duplicates included.
     */
    fun findAnyChildrenKeys(vararg keys: K): List<K> = keys.filter(predicate = { hasChild(it) })
    fun getChild(key: K): KeyedTreeNode<K, V?>? = children[key]
    /**
     * An existing child under the same key is replaced along with its subtree, and the new node is
     * returned.
     */
    fun putChild(key: K, value: V?): KeyedTreeNode<K, V?> = KeyedTreeNode<K, V?>(key, value).also {
        children[key] = it
    }
}
