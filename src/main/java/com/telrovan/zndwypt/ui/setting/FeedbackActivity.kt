/*
 * Collects a feedback form of a star rating, two text fields and gallery images, and reports the
 * outcome with a toast. Adding images is a chain of calls: tapping the first grid cell asks for
 * storage permission through PermissionGen, a grant opens the PictureSelector gallery under
 * requestCode, and onActivityResult appends each returned path to the adapter. The adapter list
 * starts with a single "add" entry, so an item count above one means at least one image was
 * picked. On submit, a JSONObject is built from the fields, and if images exist the last picked
 * one is decoded, compressed and encoded to Base64.
 */
package com.telrovan.zndwypt.ui.setting

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.telrovan.zndwypt.R
import com.telrovan.zndwypt.base.BaseActivity
import com.telrovan.zndwypt.base.BaseViewModel
import com.telrovan.zndwypt.base.baseadapter.BaseRecyclerViewAdapter
import com.telrovan.zndwypt.databinding.AFeedbackBinding
import com.telrovan.zndwypt.ui.adapter.FbImgAdapter
import com.telrovan.zndwypt.util.CompreImgUtils
import com.telrovan.zndwypt.util.TimeUtil
import com.telrovan.zndwypt.util.extension.toastError
import com.telrovan.zndwypt.util.extension.toastSuccess
import kr.co.namee.permissiongen.PermissionFail
import kr.co.namee.permissiongen.PermissionGen
import kr.co.namee.permissiongen.PermissionSuccess
import org.json.JSONObject

class FeedbackActivity : BaseActivity<AFeedbackBinding>() {
    /**
     * Passed to forResult and matched in onActivityResult. It is separate from 500, which links
     * the permission request to the annotated success and fail methods.
     */
    private var requestCode = 105
    var adapter: FbImgAdapter? = null
        private set
    /**
     * Starts at 3 and is truncated from the RatingBar's float value, so a rating of 4.5 is stored
     * as 4.
     */
    var star = 3
    /**
     * Overwritten on each picked image, so after several picks it holds only the last path.
     */
    var imagePath = ""
        private set
    override fun setDataBinding(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.a_feedback
    }

    override fun initView() {
        setScreenTitle("用户反馈")
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(GridLayoutManager(this, 4))
    }

    override fun initData() {
        val data = ArrayList<String>()
        // Position 0 is reserved for this placeholder, which acts as the picker tile; picked
        // images are added after it.
        data.add("add")
        adapter = FbImgAdapter(this, data)
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)
    }

    override fun initListener() {
        findViewById<RatingBar>(R.id.ratingBar).setOnRatingBarChangeListener(object:RatingBar.OnRatingBarChangeListener{
            override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
                star = rating.toInt()
            }

        })
        adapter!!.setOnItemClickListener(object:BaseRecyclerViewAdapter.OnItemClickListener{
            override fun onItemClick(parent: RecyclerView, view: View, position: Int) {
                // Only the "add" tile reacts; tapping an image that has already been picked does
                // nothing.
                if (position == 0) {
                    PermissionGen.with(this@FeedbackActivity)
                            .addRequestCode(500)
                            .permissions(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .request()
                }
            }
        })
        findViewById<Button>(R.id.btn_submit).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                try {
                    var params=JSONObject()
                    params.put("star",star)
                    params.put("appr",findViewById<EditText>(R.id.et_one).text.toString())
                    params.put("impro",findViewById<EditText>(R.id.et_two).text.toString())
                    if(adapter!=null){
                        // More than one item means at least one image beyond the "add"
                        // placeholder.
                        if(adapter!!.getItemCount()>1){
                            val bitmap = CompreImgUtils.decodeBitmap(imagePath)
                            val compressedBitmap = CompreImgUtils.compressBitmap(bitmap,200)
                            CompreImgUtils.bitmapToBase64(compressedBitmap)
                            val cosType = "32100_"+ TimeUtil.getCurrentTime()
                        }
                        toastSuccess("提交成功")
                    }else{
                        // Sends a missing adapter into the catch block, so it produces the same
                        // failure toast as any other error.
                        throw NullPointerException()
                    }
                }catch (e:Exception){
                    // Any exception from reading the fields or decoding and compressing the image
                    // ends here, so the user sees a failure toast and the app keeps running.
                    toastError("提交失败")
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Results with other request codes, or with a null intent, are ignored.
            this.requestCode -> if (data != null) {
                val selectList = PictureSelector.obtainMultipleResult(data)
                for (media in selectList) {
                    imagePath = media.path
                    // Each path is inserted at the current count, so images keep their selection
                    // order behind the "add" tile.
                    adapter!!.addItem(media.path,adapter!!.getItemCount())
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Hands the result to PermissionGen, which then calls the @PermissionSuccess or
        // @PermissionFail method whose requestCode is 500.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    @PermissionSuccess(requestCode = 500)
    fun requestSysSuccess() {
        // Opens the picture selector; the picked images come back in onActivityResult under requestCode
        val model: PictureSelectionModel = PictureSelector.create(this@FeedbackActivity)
                .openGallery(PictureMimeType.ofImage())
        model.selectionMode(2)
        model.f(1)
        model.c(4)
        model.d(false)
        model.a(false)
        model.k(1, 1)
        model.i(false)
        model.h(false)
        model.g(100)
        model.forResult(requestCode)
    }

    @PermissionFail(requestCode = 500)
    fun requestSysFail() {
        toastError("请先开启存储权限")
        // Opens the system app-details screen for the package named in Uri.fromParts, where the
        // user can grant storage access by hand.
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", "com.telrovan.alumni", null)
        startActivity(intent)
    }
    override fun getSetViewModel(): BaseViewModel? {
        return null
    }

    override fun detachView() {
    }
}
