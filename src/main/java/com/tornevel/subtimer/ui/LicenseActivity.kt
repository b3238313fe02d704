package com.tornevel.subtimer.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.tornevel.subtimer.R
import com.tornevel.subtimer.license.LicenseCrypto
import com.tornevel.subtimer.license.LicenseRules
import com.tornevel.subtimer.license.LicenseStore

/** 卡密页：输入卡密激活，或去获取卡密。 */
class LicenseActivity : ComponentActivity() {
    private lateinit var input: EditText
    private lateinit var error: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license)
        input = findViewById(R.id.license_input)!!
        error = findViewById(R.id.license_error)!!
        input.addTextChangedListener(LicenseActivityOnCreate2())
        findViewById<View>(R.id.license_login)!!.setOnClickListener(LicenseActivityExternalSyntheticLambda0(this))
        findViewById<View>(R.id.license_get)!!.setOnClickListener(LicenseActivityExternalSyntheticLambda1(this))
        findViewById<TextView>(R.id.license_version)!!.text = "版本 ${packageManager.getPackageInfo(packageName, 0).versionName}"
    }

    companion object {
        /** 登录：验签 → 激活规则 → 保存并进入主界面；任何一步不过就显示原因。 */
        fun onOptionOneClicked(activity: LicenseActivity, view: View) {
            val text = activity.input.text.toString().trim()
            if (text.isEmpty()) {
                activity.error.text = "请输入卡密"
                return
            }
            when (val card = LicenseCrypto.verify(text)) {
                is LicenseCrypto.Result.Invalid -> activity.error.text = card.reason
                is LicenseCrypto.Result.Ok -> activate(activity, card)
            }
        }

        private fun activate(activity: LicenseActivity, card: LicenseCrypto.Result.Ok) {
            val now = System.currentTimeMillis()
            when (val outcome = LicenseRules.activate(card, LicenseStore.machineId(activity), LicenseStore.load(activity), now)) {
                is LicenseRules.Outcome.Rejected -> activity.error.text = outcome.reason
                is LicenseRules.Outcome.Activated -> {
                    LicenseStore.save(activity, outcome.grant)
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                    activity.finish()
                }
            }
        }

        /** 获取卡密：打开 get_card_url；地址为空时说明暂无。 */
        fun onOptionTwoClicked(activity: LicenseActivity, view: View) {
            val url = activity.getString(R.string.get_card_url)
            if (url.isEmpty()) {
                activity.error.text = activity.getString(R.string.license_no_url)
            } else {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
    }
}
