/*
 * Shows a receipt's detail by choosing one of three injected fragments based on the injected
 * Receipt. Food or mart services get the food order view, delivery bookings get the second receipt
 * view, and all other receipts get the service view. The layout also has a report-issues button
 * wired to the view model. createIntent packs a Receipt under "ReceiptIntent".
 */
package com.ralvalix.driver.ui.receipt_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FoodOrderDetailFragment
import unnamed.FragmentHelper
import unnamed.Receipt
import unnamed.ReceiptDetailFragment
import unnamed.ReceiptDetailFragment2
import unnamed.ReceiptDetailViewModel
import unnamed.ViewIds
import unnamed.containsText
import unnamed.onClick

class ReceiptDetailActivity : AppActivity2<ReceiptDetailViewModel>() {

    private val layoutId: Int = R.layout.receipt_detail_act

    @Inject
    lateinit var receipt:Receipt

    @Inject
    lateinit var serviceFragmentProvider:Lazy<ReceiptDetailFragment>

    @Inject
    lateinit var deliveryFragmentProvider:Lazy<ReceiptDetailFragment2>

    @Inject
    lateinit var martFragmentProvider:Lazy<FoodOrderDetailFragment>

    /**
     * The checks run in order, so a delivery booking whose service text also contains "food" or
     * "mart" still gets the food order fragment. Only the chosen provider's get is called, so the
     * other two fragments are never created. Each branch adds nothing if contentFrame already
     * holds a restored fragment.
     */
    private fun attachFragmentForBookingType() {
        if (receipt?.carTypeService.containsText("food") || receipt?.carTypeService.containsText("mart")) {
            if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null){
                with(martFragmentProvider.get() as Fragment){
                    FragmentHelper.addFragment(this@ReceiptDetailActivity, this, R.id.contentFrame)
                }
            }
        } else {
            if (receipt?.typeBooking == "delivery"){
                if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null){
                    with(deliveryFragmentProvider.get() as Fragment){
                        FragmentHelper.addFragment(this@ReceiptDetailActivity, this, R.id.contentFrame)
                    }
                }
            } else {
                if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null){
                    with(serviceFragmentProvider.get() as Fragment){
                        FragmentHelper.addFragment(this@ReceiptDetailActivity, this, R.id.contentFrame)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        attachFragmentForBookingType()

          // The click only calls showLoading2 on the view model; nothing in this activity opens
          // another screen for the report.
          findViewById<Button>(ViewIds.btnReportIssues).onClick {
          viewModel!!.showLoading2()
        }

    }


    override fun getLayoutResId(): Int = layoutId

    override fun getViewModelClass(): Class<ReceiptDetailViewModel> =
        ReceiptDetailViewModel::class.java


    /*
    * Companion Factory
    * */

    companion object {

        fun createIntent(context:Context,model:Receipt):Intent{
            val intent = Intent(context,ReceiptDetailActivity::class.java)
            intent.putExtra("ReceiptIntent",model)
            return intent
        }

    }
}
