/*
 * Collects optional filters for a bundle query. Each with* call stores its value and returns the
 * same instance, so calls can be chained, and a later call replaces an earlier one of the same
 * kind. The get*Value readers turn an unset filter into null so that a caller can leave that
 * parameter out.
 */
package com.syrino.android.models.data.query

class BundleQueryOptions {
    private var spaceIds = longArrayOf()
    private var excludedBundleIds = longArrayOf()
    private var bundleTypes = arrayOf<String>()
    private var spaceTypes = arrayOf<String>()
    private var sortType = ""

    fun withSpaceIds(spaceIds: LongArray) = apply { this.spaceIds = spaceIds }
    fun withExcludedBundleIds(bundleIds: LongArray) = apply { this.excludedBundleIds = bundleIds }
    fun withSpaceTypes(spaceTypes: Array<String>) = apply { this.spaceTypes = spaceTypes }
    fun withSortTop() = apply { sortType = "top" }
    fun withSortNew() = apply { sortType = "new" }
    fun withExternalBundles() = apply { bundleTypes = arrayOf("external_single", "external_multiple") }
    fun withInternalBundles() = apply { bundleTypes = arrayOf("internal_single", "internal_multiple") }
    fun withMultipleBundles() = apply { bundleTypes = arrayOf("internal_multiple") }

    fun getSpaceIdsValue(): LongArray? = spaceIds.takeIf { it.isNotEmpty() }
    fun getExcludedBundleIdsValue(): LongArray? = excludedBundleIds.takeIf { it.isNotEmpty() }
    fun getSpaceTypesValue(): Array<String>? = spaceTypes.takeIf { it.isNotEmpty() }
    fun getSortValue(): String? = sortType.takeIf { it.isNotBlank() }
    fun getBundleTypeValue(): Array<String>? = bundleTypes.takeIf { it.isNotEmpty() }

    /**
     * Returns true when no bundle type was set, because all on an empty array is true. After
     * withMultipleBundles it returns false.
     */
    fun isExternalOnly(): Boolean {
        return bundleTypes.all { it == "external_single" || it == "external_multiple" }
    }
}
