/*
 * Base class for screens. onCreate injects dependencies, applies the theme and the status bar
 * colour, and sets the content view, either through data binding or inside a toolbar shell layout.
 * It then wires the back button, watches the view model's loading state, and calls the subclass
 * hooks initData, initView and initListener in that order. The class also manages a progress
 * dialog and a GIF waiting dialog, and offers toolbar and title helpers plus activity launchers
 * with slide transitions.
 */
package com.telrovan.zndwypt.base

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import com.jaeger.library.StatusBarUtil
import com.telrovan.zndwypt.R
import com.telrovan.zndwypt.di.ViewModelFactory
import com.telrovan.zndwypt.util.CommonFunctions
import com.telrovan.zndwypt.util.PreferencesHelper
import com.telrovan.zndwypt.util.extension.loadGif
import com.telrovan.zndwypt.util.extension.toast
import com.telrovan.zndwypt.widget.CustomDialog
import dagger.android.AndroidInjection
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector
import javax.inject.Inject
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

abstract class BaseActivity<DB : ViewDataBinding> : AppCompatActivity(), HasSupportFragmentInjector {

    /**
     * Returned by supportFragmentInjector, so support fragments hosted here can be injected by
     * Dagger.
     */
    @Inject
    lateinit var fragmentDispatchingAndroidInjector: DispatchingAndroidInjector<Fragment>

    abstract fun getLayoutId(): Int

    /**
     * May return null, in which case no loading-state observer is installed.
     */
    abstract fun getSetViewModel(): BaseViewModel?

    var progressDialog: ProgressDialog? = null

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    /**
     * The returned lazy resolves only on first access, so a subclass property delegated to it must
     * not be read before injection has set viewModelFactory. The view model is scoped to this
     * activity, so repeated lookups of the same class yield the same instance.
     */
    protected inline fun <reified VM : BaseViewModel> ViewModelProvider():
            Lazy<VM> = lazy {
        ViewModelProviders.of(this, viewModelFactory).get(VM::class.java)
    }

    /**
     * First access calls setContentView with getLayoutId. onCreate touches it only when
     * setDataBinding returns true; reading it in the other case would replace the toolbar shell
     * content view.
     */
    val binding: DB by lazy {
        DataBindingUtil.setContentView<DB>(this, getLayoutId())
    }

    private fun initObserverViewModel() {
        if (getSetViewModel() == null) {
            Log.d("BaseActivity", "Not set Base View Model")
            return
        }
        // Only a false value dismisses the dialogs; true and null are ignored, so showing them is
        // left to subclasses.
        getSetViewModel()?.loadingState?.observe(
            this,
            Observer<Boolean> {
                // hide the progress dialog once loading has finished
                if (it != null && !it) {
                    hideLoading()
                }
            })
    }

    /**
     * Wraps the base context with Calligraphy so that its font settings apply to this activity's
     * views.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    abstract fun detachView()

    /**
     * The back button's plain finish() call resolves to the no-argument Activity.finish, so it
     * exits without this scale transition.
     */
    fun finish(needAnimationExit: Boolean = false) {
        super.finish()
        if (needAnimationExit) {
            overridePendingTransition(R.anim.scale_up, R.anim.scale_down)
        }
    }

    fun getBackButton(): ImageButton {
        // findViewById returns null when the layout has no such view, and the !! then throws.
        return findViewById<ImageButton>(R.id.image_back_button)!!
    }

    open fun getCustomTheme(): Int {
        // Reads preferencesHelper, so it only works after AndroidInjection.inject.
        return CommonFunctions.getThemeResId(preferencesHelper)
    }

    open fun getDividerItem(): DividerItemDecoration {
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // If the divider drawable cannot be loaded, the decoration keeps its default drawable.
        val drawable = ContextCompat.getDrawable(this, R.drawable.divider)
        drawable?.let {
            divider.setDrawable(it)
        }
        return divider
    }

    open fun getScreenName(): String {
        return this.javaClass.simpleName
    }

    fun hideBackButton() {
        findViewById<ImageButton>(R.id.image_back_button)?.visibility = View.GONE
    }

    open fun hideLoading() {
        progressDialog?.dismiss()
        // Cleared so that a second call is a no-op.
        progressDialog = null
        // The waiting dialog too, so that a failed call does not leave it showing.
        hideWaitingDialog()
    }

    fun hideToolbar() {
        findViewById<LinearLayout>(R.id.layout_toolbar)?.visibility = View.GONE
    }

    open fun hideWaitingDialog() {
        mDialogWaiting?.let {
            it.dismiss()
            mDialogWaiting = null
        }
    }

    private var mDialogWaiting: CustomDialog? = null

    abstract fun initData()

    abstract fun initListener()

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before getCustomTheme, which reads the injected preferencesHelper, and before
        // initObserverViewModel and initData, since ViewModelProvider reads the injected
        // viewModelFactory.
        AndroidInjection.inject(this)
        setTheme(getCustomTheme())
        setStatusBar()
        // A true result sets the subclass layout as the whole content view through data binding. A
        // false result inflates it into the shared toolbar shell.
        if (setDataBinding()) {
            binding.setLifecycleOwner(this)
            binding.executePendingBindings()
        } else {
            // The shell is inflated without a parent. The subclass layout is then attached
            // directly to layout_container because attachToRoot is true.
            val coordinatorLayout = layoutInflater.inflate(R.layout.layout_parent_view_toolbar, null) as CoordinatorLayout
            val frameLayout = coordinatorLayout.findViewById<FrameLayout>(R.id.layout_container)
            layoutInflater.inflate(getLayoutId(), frameLayout, true)
            setContentView(coordinatorLayout)
        }
        // A safe call, since layouts without the shell may lack a back button.
        findViewById<ImageButton>(R.id.image_back_button)?.setOnClickListener { finish() }
        // The observer is registered before the init hooks run, so loading changes they trigger
        // are seen.
        initObserverViewModel()
        initData()
        initView()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // detachView runs after super.onDestroy, once the framework teardown is done.
        detachView()
    }

    abstract fun setDataBinding(): Boolean

    protected open fun setStatusBar() {
        StatusBarUtil.setColor(this, resources.getColor(R.color.colorPrimaryBlack), 0)
    }

    fun setScreenTitle(@StringRes resource: Int) {
        findViewById<TextView>(R.id.text_screen_title)?.text = getString(resource)
    }

    fun setScreenTitle(title: String) {
        // An empty title hides the whole toolbar instead of showing a blank title.
        if (title.isEmpty()) {
            hideToolbar()
        } else {
            showToolbar()
            findViewById<TextView>(R.id.text_screen_title)?.text = title
        }
    }

    companion object {
        const val REQUEST_LOGIN = 100
    }

    open fun showErrorDialog(message: String){
        // Empty messages are dropped, so nothing is shown.
        if (message.isNotEmpty()) {
            toast(this, message)
        }
    }

    fun showToolbar() {
        findViewById<LinearLayout>(R.id.layout_toolbar)?.visibility = View.VISIBLE
    }


    open fun showWaitingDialog(): Dialog? {
        // Any earlier waiting dialog is dismissed first, so at most one is tracked. A dialog the
        // user cancels stays referenced until hideWaitingDialog runs.
        hideWaitingDialog()
        val viewDialog = View.inflate(this, R.layout.layout_progress_loading, null)
        val imageView = viewDialog.findViewById<ImageView>(R.id.imgLoading)
        imageView.loadGif(R.drawable.gif_loading)

        mDialogWaiting = CustomDialog(this, viewDialog, R.style.myDialogTheme)
        mDialogWaiting?.show()
        mDialogWaiting?.setCancelable(true)
        return mDialogWaiting
    }

    fun startActivity(clz: Class<*>, bundle: Bundle?, animate: Boolean = true) {
        val intent = Intent()
        intent.setClass(this, clz)
        // Extras are added only when a bundle is given. A null bundle starts the activity with a
        // bare intent.
        bundle?.let {
            intent.putExtras(bundle)
        }
        startActivity(intent)
        if (animate) {
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_material_out)
        }
    }

    fun startActivity(clz: Class<*>, animate: Boolean = true) {
        val intent = Intent(this, clz)
        startActivity(intent)
        if (animate) {
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_material_out)
        }
    }

    fun startActivityForResult(cls: Class<*>, bundle: Bundle?, requestCode: Int, animate: Boolean = true) {
        val intent = Intent()
        intent.setClass(this, cls)
        bundle?.let {
            intent.putExtras(bundle)
        }
        // The result comes back through onActivityResult, tagged with requestCode.
        startActivityForResult(intent, requestCode)
        if (animate) {
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_material_out)
        }
    }

    override fun supportFragmentInjector(): DispatchingAndroidInjector<Fragment>{
        return fragmentDispatchingAndroidInjector
    }

}
