/*
 * Shows the splash image fading in, then picks the next screen once the animation ends. If a
 * username was saved, the save flag is on and the user has not logged out, it hands the stored
 * credentials to the presenter and waits for loginSuccess or loginFail. Otherwise it opens the
 * login screen directly. Every path calls finish(), so Back never returns to the splash.
 */
package com.norvotia.fbwormmonitor.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView

import com.norvotia.fbwormmonitor.R
import com.norvotia.fbwormmonitor.base.BaseActivity
import com.norvotia.fbwormmonitor.bean.LoginBean
import com.norvotia.fbwormmonitor.contract.LoginContract
import com.norvotia.fbwormmonitor.presenter.SplashPresenter
import com.norvotia.fbwormmonitor.util.SpUtils

class SplashActivity : BaseActivity<SplashPresenter>(), LoginContract.LoginView {

    private lateinit var image: ImageView

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun loadPresenter(): SplashPresenter {
        return SplashPresenter()
    }

    override fun initView() {
        // image is lateinit, so it must be bound here before startAnimation() touches it.
        image = findViewById(R.id.img_splash)
        startAnimation()
    }

    override fun initData() {

    }

    override fun initListener() {

    }

    override fun otherViewClick(v: View?) {

    }

    private fun startAnimation() {
        // Fades from half to full opacity over 1.5 seconds; the redirect logic waits for this to
        // end.
        val alphaAnimation = AlphaAnimation(0.5f, 1.0f)
        alphaAnimation.duration = 1500
        image.startAnimation(alphaAnimation)
        alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                // Log in automatically with the saved credentials unless the user logged out
                if (SpUtils.get("isSave", false) as Boolean
                    && !(SpUtils.get("isLogout", false) as Boolean)
                    && !TextUtils.isEmpty(SpUtils.get("userName", "") as String)
                ) {
                    // The password falls back to an empty string if none was stored; the outcome
                    // comes back asynchronously through loginSuccess or loginFail.
                    mPresenter.login(
                        SpUtils.get("userName", "") as String,
                        SpUtils.get("password", "") as String
                    )
                } else {
                    val intent = Intent(applicationContext, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

            override fun onAnimationStart(p0: Animation?) {

            }

        })
    }

    /**
     * The returned bean is not read; reaching this callback is enough to enter the main screen.
     */
    override fun loginSuccess(loginBean: LoginBean?) {
        val intent = Intent(applicationContext, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * The failure message is dropped and the user is sent to manual login.
     */
    override fun loginFail(failMsg: String?) {
        val intent = Intent(applicationContext, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }


}
