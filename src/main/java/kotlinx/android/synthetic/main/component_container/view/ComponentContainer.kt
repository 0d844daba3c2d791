// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout/component_container
// (that compiler plugin is gone from Kotlin 2): each looks its view up by id. It lies here, not in
// stubs/libs, because it uses the app's own classes, which the staged build may still hold back.
package kotlinx.android.synthetic.main.component_container.view

import android.view.View
import android.view.ViewGroup
import com.syrino.android.R
import com.syrino.android.views.ui.AsyncImageView

val View.container: ViewGroup
    get() = findViewById<ViewGroup>(R.id.container)

val View.container_image: AsyncImageView
    get() = findViewById<AsyncImageView>(R.id.container_image)
