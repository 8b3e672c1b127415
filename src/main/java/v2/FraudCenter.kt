package v2

import android.content.Context
import android.content.SharedPreferences
import com.calrorix.number.CommonApplication
import com.calrorix.number.utils.TedLog
import com.calrorix.sdk.yellow.entry.CallerIdItem
import com.calrorix.sdk.yellow.entry.RequestData
import com.calrorix.separation.YellowPageEngine

/**
 * Fraud verdicts per number (true = fraud), kept in shared preferences so they survive restarts.
 * Numbers that callers report are fraud; any other number is judged once from what the app knows
 * of it offline (marked as suspected fraud or not) and the verdict kept.
 */
object FraudCenter {

    private const val TAG = "FraudCenter"
    private const val SP_FILE_NAME = "fraud_center"

    private lateinit var sp: SharedPreferences

    @Synchronized
    fun init() {
        if (!::sp.isInitialized) {
            sp = CommonApplication.getContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
        }
    }

    fun containsNumber(number: String?): Boolean = number != null && sp.contains(number)

    fun isFraudNumber(number: String?): Boolean = number != null && sp.getBoolean(number, false)

    fun putNumber(number: String, isFraud: Boolean) {
        sp.edit().putBoolean(number, isFraud).apply()
    }

    fun insertNumber(number: String) {
        TedLog.d(TAG, "insertNumber")
        putNumber(number, true)
    }

    /**
     * Blocks until every number of [numbers] (original -> formatted) has a verdict, stored under
     * both forms: fraud when its offline lookup carries the suspected-fraud mark.
     */
    fun queryNumbers(numbers: HashMap<String, String>) {
        for ((origNumber, formattedNumber) in numbers) {
            val request = RequestData.Builder().setAccessNetwork(false).setNumber(origNumber).build()
            val item = YellowPageEngine.getInstance().getNumInfo(CommonApplication.getContext(), request)
            val isFraud = CallerIdItem.MarkerData.PHISHING_CALL == item?.callerIdItem?.markerData?.classify
            putNumber(origNumber, isFraud)
            putNumber(formattedNumber, isFraud)
        }
    }
}
