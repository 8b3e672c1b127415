/*
 * Runs an Android bound service that answers number-recognition queries, takes number marks and
 * corrections, and loads icons through a Binder stub. onBind stores the YellowPageEngine singleton
 * in mYpEngine and initializes FraudCenter before it returns a new NumberServiceImpl, so the
 * stub's calls that use mYpEngine depend on onBind having run. A single query goes through
 * NumberQueryHelper.parseRequest, the engine's async lookup and parseData, and answers through
 * INumCallback. A batch gathers engine results in a shared list, then a pool task waits on a
 * latch, checks numbers against FraudCenter and reports through INumListCallback. onCreate builds
 * the icon-lock maps and executor, and onDestroy shuts these down along with the lazily started
 * handler thread.
 */
package com.calrorix.number.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.coloros.FeatureOption;
import com.calrorix.number.AppApiImpl;
import com.calrorix.number.entrys.RecognitionNumber;
import com.calrorix.number.helper.NumberQueryHelper;
import com.calrorix.number.helper.PhotoEngine;
import com.calrorix.number.statistics.MarkNumQueryReporter;
import com.calrorix.number.statistics.MarkNumberQueryDetail;
import com.calrorix.number.utils.DefaultPoolExecutor;
import com.calrorix.number.utils.LogUtil;
import com.calrorix.number.utils.NumberInfoUtils;
import com.calrorix.number.utils.OmojiUtils;
import com.calrorix.number.utils.PhoneNumberUtil;
import com.calrorix.number.utils.PreferenceUtils;
import com.calrorix.number.utils.StringUtil;
import com.calrorix.number.utils.TedLog;
import com.calrorix.sdk.yellow.IListCallback;
import com.calrorix.sdk.yellow.ISingleCallback;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.entry.RequestData;
import com.calrorix.separation.YellowPageEngine;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import v2.FraudCenter;

public class NumberService extends Service {

    private static final String TAG = NumberService.class.getSimpleName();

    private static final boolean DEBUG = TedLog.DEBUGABLE;

    /**
     * Longest wait in milliseconds (10 s) for the engine's batch callback before handleResult goes
     * on with whatever results it has collected.
     */
    private static final long TED_NET_TIME_OUT = 10000;

    /**
     * Batches larger than this (500 requests) are dropped by queryBatch without any callback.
     */
    private static final int MAX_BATCH_QUERY_SIZE = 500;

    /**
     * Delay (1 s) before an invalid result from a network-enabled single query is delivered; a
     * later onSuccess within that window cancels the pending delivery and replaces it.
     */
    private static final long QUERY_ASYNC_HANDLE_DELAY_TIME_MILLS = 1000;

    /**
     * Upper bound in milliseconds on how long getIconData blocks waiting for the icon task before
     * returning null.
     */
    private static final long GET_BITMAP_TIMEOUT = 10000L;

    /**
     * Bundle key that queryNumInfoAsyncWithExtraParam reads for the query parameter it passes to
     * the engine and to parseData.
     */
    private static final String QUERY_PARAM = "query_param";

    /**
     * Guards both icon maps; it is held only for the short count and lock bookkeeping around each
     * icon load, never during the load itself.
     */
    private static final Object LOCK = new Object();

    /**
     * Assigned in onBind from the engine singleton; the stub's mark, correct, classify and clear
     * calls, and reUploadFailedData, go through it.
     */
    private YellowPageEngine mYpEngine;

    private UseDataNetworkUpdateContentObserver mUseDataNetworkUpdateContentObserver;

    /**
     * Cached pool created in onCreate and shut down in onDestroy; it runs icon loads so
     * getIconData can bound its own wait with a timeout.
     */
    private ExecutorService mExecutorService;
    /**
     * Number of getIconData calls now in flight per file path; when it drops to zero, the entries
     * for that path are removed from both maps.
     */
    private HashMap<String, Integer> mGetIconQueueCount;
    /**
     * One lock object per path, so concurrent loads of the same path run one after another while
     * loads of different paths run in parallel.
     */
    private HashMap<String, Object> mGetIconQueueLock;
    /**
     * Volatile so the double-checked creation in getThreadHandler publishes the handler safely to
     * other Binder threads.
     */
    private volatile Handler mThreadHandler;

    /**
     * Starts one background HandlerThread on first use, using double-checked locking on the
     * service instance. It returns null if the looper could not be obtained, and callers check for
     * that. mThreadHandler then stays null, so the next call tries again with a new thread.
     */
    private Handler getThreadHandler() {
        if (mThreadHandler == null) {
            synchronized (this) {
                if (mThreadHandler == null) {
                    HandlerThread thread = new HandlerThread("NumberService");
                    thread.start();
                    Looper looper = thread.getLooper();
                    if (looper != null) {
                        mThreadHandler = new Handler(looper);
                    } else {
                        TedLog.e(TAG, "getThreadHandler looper is null");
                    }
                }
            }
        }
        return mThreadHandler;
    }

    /**
     * Retries previously failed mark, correction and correct-mark uploads on the shared pool, but
     * only when online recognition is on. The mark and correct entry points call it before sending
     * their own upload. The retries run asynchronously, so they may finish after the new upload.
     */
    private void reUploadFailedData() {
        boolean isOnlineRecognizeSwitchOn = PreferenceUtils.isOnlineRecognizeSwitchOn(this);
        if (isOnlineRecognizeSwitchOn) {
            DefaultPoolExecutor.getThreadPoolExecutorInstance().execute(
                    () -> {
                        mYpEngine.retryFailedMarkList();
                        mYpEngine.retryFailedCorrectList();
                        mYpEngine.retryFailedCorrectMarkList();
                    }
            );
        }
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        MarkNumQueryReporter.dump(writer);
    }

    /**
     * Binder stub returned from onBind. Its methods are called on Binder threads and reach the
     * enclosing service's fields and locks.
     */
    public class NumberServiceImpl extends INumberService.Stub {

        private RequestData mLastNetRequest;

        /**
         * Resolves the calling uid to a package name through PackageManager. It returns an empty
         * string when the lookup throws or yields null, and markSpamNumber then treats that as a
         * non-matching caller.
         */
        private String getCallerProcessName(int uid) {
            try {
                PackageManager packageManager = NumberService.this.getPackageManager();
                String callingApp = packageManager.getNameForUid(uid);
                TedLog.d(TAG, "callingApp: " + callingApp);
                if (callingApp != null) {
                    return callingApp;
                }
            } catch (Exception e) {
                TedLog.e(TAG, "getCallerProcessName Exception:" + e);
            }
            return "";
        }

        /**
         * Returns at once whatever the engine already holds for the number, parsed into a
         * RecognitionNumber, while the engine may later call back with a fresher item that goes to
         * callback. It returns null when the feature is off, data is null or the request cannot be
         * parsed. For in-call requests (data type 100) the engine is not queried, so the immediate
         * result comes only from parseData on null plus the fraud check, and callback is never
         * invoked.
         */
        private RecognitionNumber queryNumInfoAsync(final com.calrorix.number.entrys.RequestData data,
                                                    String queryParam, final INumCallback callback) throws RemoteException {
            if (!FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
                return null;
            }

            if (data == null) {
                return null;
            }

            // A fresh StringBuilder in the reporter's thread-local collects error traces during
            // the engine call. It is cleared to null after that call so the Binder thread does not
            // carry it into its next request.
            MarkNumQueryReporter.getTrackErrorThreadLocalInfo().set(new StringBuilder());
            final RequestData realRequest = NumberQueryHelper.parseRequest(NumberService.this, data);

            if (realRequest == null) {
                return null;
            }

            boolean isInCallUI = (data.getDataType() == 100);

            // Snapshot taken before the engine call so the reporter can compare memory-cache state
            // with the one collected right after it.
            final MarkNumberQueryDetail memoryQueryDetail = MarkNumQueryReporter.collectInCallUIQueryMemoryCacheBefore(realRequest);
            NumAllInfoItem numAllInfoItem = null;
            if (!isInCallUI) {
                numAllInfoItem =
                        YellowPageEngine.getInstance().
                                getNumInfoAsync(realRequest, false, queryParam, new ISingleCallback() {

                                    // Holds the last delayed delivery so every new onSuccess can
                                    // cancel it first; only the newest result inside the delay
                                    // window reaches the caller.
                                    private Runnable mHandleSuccessRunnable;

                                    @Override
                                    public void onSuccess(NumAllInfoItem item) {
                                        Handler handler = getThreadHandler();
                                        if (mHandleSuccessRunnable != null && handler != null) {
                                            handler.removeCallbacks(mHandleSuccessRunnable);
                                        }

                                        if (item != null) {
                                            // An invalid item from a network-enabled request is
                                            // held back 1 s so a follow-up onSuccess with a valid
                                            // item can cancel it. Without a handler, or for valid
                                            // items, delivery happens at once on the engine's
                                            // callback thread.
                                            if (!item.isValid() && realRequest.isAccessNetwork() && handler != null) {
                                                TedLog.i(TAG, "queryNumInfoAsync onSuccess inValid delay..");
                                                handler.postDelayed(mHandleSuccessRunnable = () -> {
                                                    NumberServiceImpl.this.handleSuccess(item, queryParam, callback);
                                                }, QUERY_ASYNC_HANDLE_DELAY_TIME_MILLS);
                                            } else {
                                                NumberServiceImpl.this.handleSuccess(item, queryParam, callback);
                                            }
                                        } else {
                                            TedLog.e(TAG, "handleSuccess: numAllInfoItem is null");
                                        }
                                        // Statistics are recorded even when item is null and
                                        // nothing was delivered.
                                        MarkNumQueryReporter.collectInCallUIQueryOnSuccess(realRequest.getNumber(), item, memoryQueryDetail);
                                    }

                                    @Override
                                    public void onFail(int errCode, String msg) {
                                        NumberServiceImpl.this.handleFail(callback);
                                        MarkNumQueryReporter.collectInCallUIQueryOnFail(realRequest.getNumber(), memoryQueryDetail, msg, errCode);
                                    }

                                    @Override
                                    public void onException(Throwable t) {
                                        NumberServiceImpl.this.handleFail(callback);
                                        MarkNumQueryReporter.collectInCallUIQueryOnFail(realRequest.getNumber(), memoryQueryDetail, MarkNumQueryReporter.getErrorMsg(t));
                                    }
                                });
                // Recorded after the synchronous part of the lookup, with whatever item came back
                // immediately (possibly null).
                MarkNumQueryReporter.collectInCallUIQueryMemoryCacheAfter(numAllInfoItem, memoryQueryDetail);
            }

            MarkNumQueryReporter.getTrackErrorThreadLocalInfo().set(null);

            // Parses the immediately returned item, which is null for in-call requests, with the
            // same query parameter later used for async deliveries.
            RecognitionNumber recognitionNumber = NumberQueryHelper.parseData(NumberService.this, numAllInfoItem, queryParam);
            String originNumber = realRequest.getOrigNumber();
            if (recognitionNumber != null) {
                boolean fraudNumber = isFraudNumber(originNumber);
                if (fraudNumber) {
                    recognitionNumber.setExtraType(RecognitionNumber.EXTRA_TYPE_FRAUD_NAFC);
                }
                return recognitionNumber;
            }
            // Without a parsed result, a RecognitionNumber is built only when the original number
            // is flagged as fraud, holding both the display and the original number; otherwise
            // null is returned.
            boolean fraudNumber = isFraudNumber(originNumber);
            if (fraudNumber) {
                recognitionNumber = new RecognitionNumber();
                recognitionNumber.setExtraType(RecognitionNumber.EXTRA_TYPE_FRAUD_NAFC);
                recognitionNumber.setNumber(realRequest.getNumber());
                recognitionNumber.setRealNumber(realRequest.getOrigNumber());
            }
            return recognitionNumber;
        }

        @Override
        public void queryShutdown(com.calrorix.number.entrys.RequestData requestData) throws RemoteException {
            LogUtil.i(TAG, "queryShutdown");
        }

        @Override
        public void oppoGetMenu(final com.calrorix.number.entrys.RequestData requestData, INumCallback callback) throws RemoteException {
            LogUtil.d(TAG, "oppoGetMenu");
        }


        @Override
        public RecognitionNumber queryNumberInfo(final com.calrorix.number.entrys.RequestData data) throws RemoteException {
            return NumberInfoUtils.queryNumberInfo(NumberService.this, data, true);
        }

        @Override
        public RecognitionNumber queryNumberInfoAsync(final com.calrorix.number.entrys.RequestData data, final INumCallback callback) throws RemoteException {
            return queryNumInfoAsync(data, "", callback);
        }

        @Override
        public void queryBatch(List<com.calrorix.number.entrys.RequestData> requests, final INumListCallback callback) throws RemoteException {
            if (!FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
                return;
            }

            // Null, empty or oversize batches (more than 500) return without invoking the
            // callback, so the caller receives nothing at all.
            if (requests == null || requests.isEmpty() || requests.size() > MAX_BATCH_QUERY_SIZE) {
                return;
            }

            // The first request's data type decides in-call mode for the whole batch; in that mode
            // the online switch is ignored and only FraudCenter is consulted.
            boolean isInCallUI = (requests.get(0).getDataType() == 100);

            if (!PreferenceUtils.isOnlineRecognizeSwitchOn(NumberService.this) && !isInCallUI) {
                return;
            }
            List<RequestData> requestDataList = new ArrayList<RequestData>();
            for (com.calrorix.number.entrys.RequestData request : requests) {
                // Unparseable requests are skipped; if none remain, the method returns without any
                // callback.
                RequestData realRequest = NumberQueryHelper.parseRequest(NumberService.this, request);
                if (realRequest == null) {
                    continue;
                }
                requestDataList.add(realRequest);
            }

            if (requestDataList.isEmpty()) {
                return;
            }
            // A count of one: whichever engine callback fires first releases handleResult.
            // onSuccess and onPartSuccess append to results before counting down, while onFail and
            // onException only count down.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            final ArrayList<RecognitionNumber> results = new ArrayList<>();
            if (!isInCallUI) {
                YellowPageEngine.getInstance().asyncGetItemList(requestDataList, new IListCallback() {
                    @Override
                    public void onSuccess(HashMap<String, NumAllInfoItem> result) {
                        NumberServiceImpl.this.handleSuccess(result, results, callback);
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onPartSuccess(HashMap<String, NumAllInfoItem> map) {
                        NumberServiceImpl.this.handleSuccess(map, results, callback);
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onFail() {
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onException(Throwable t) {
                        countDownLatch.countDown();
                    }

                });
            }
            // handleResult only schedules work on the pool, so queryBatch returns without blocking
            // the Binder thread. In in-call mode no engine call is made and the latch is never
            // counted down, which is why that mode skips the wait.
            handleResult(requestDataList, results, countDownLatch, callback, isInCallUI);
        }

        /**
         * Runs on the shared pool. Unless fraudCenterOnly is set, it first waits up to 10 s for
         * the engine. It then asks FraudCenter about numbers it does not yet know, tags fraud
         * results and sends the combined list through callback.onSuccess, even when the list is
         * empty.
         */
        private void handleResult(List<RequestData> requests, ArrayList<RecognitionNumber> results, CountDownLatch latch,
                                  INumListCallback callback, boolean fraudCenterOnly) {
            DefaultPoolExecutor.getThreadPoolExecutorInstance().execute(() -> {
                if (!fraudCenterOnly) {
                    try {
                        // await's return value is ignored, so a timeout is handled the same as a
                        // count-down, and the results collected so far are used.
                        latch.await(TED_NET_TIME_OUT, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        TedLog.e(TAG, "e = " + e);
                    }
                }
                // numbers not yet known to the fraud center, original number -> formatted number
                HashMap<String, String> uncheckedNumbers = new HashMap<>();
                // For each request whose original and formatted forms are both unknown to
                // FraudCenter: if both strings are non-empty, the pair is queued for one batch
                // query. Otherwise a non-empty original alone is recorded as not fraud; for
                // example, an original whose formatted form is empty goes to putNumber(original,
                // false).
                for (RequestData request : requests) {
                    String origNumber = request.getOrigNumber();
                    String formattedNumber = PhoneNumberUtil.formatNumber(origNumber);
                    FraudCenter fraudCenter = FraudCenter.INSTANCE;
                    if (!fraudCenter.containsNumber(origNumber) && !fraudCenter.containsNumber(formattedNumber)) {
                        if (!TextUtils.isEmpty(origNumber) && !TextUtils.isEmpty(formattedNumber)) {
                            uncheckedNumbers.put(origNumber, formattedNumber);
                            continue;
                        }
                        if (!TextUtils.isEmpty(origNumber)) {
                            fraudCenter.putNumber(origNumber, false);
                        }
                    }
                }
                TedLog.d(TAG, "handleResult : fraudCenterOnly = " + fraudCenterOnly);
                if (!uncheckedNumbers.isEmpty()) {
                    // One FraudCenter call covers all queued pairs, keyed by original number.
                    FraudCenter.INSTANCE.queryNumbers(uncheckedNumbers);
                }
                if (fraudCenterOnly) {
                    // In-call mode builds one entry per request from its display and original
                    // number, tagged when either form is reported as fraud.
                    for (RequestData request : requests) {
                        String origNumber = request.getOrigNumber();
                        String formattedNumber = PhoneNumberUtil.formatNumber(origNumber);
                        RecognitionNumber recognitionNumber = new RecognitionNumber();
                        recognitionNumber.setNumber(request.getNumber());
                        recognitionNumber.setRealNumber(origNumber);
                        FraudCenter fraudCenter = FraudCenter.INSTANCE;
                        if (fraudCenter.isFraudNumber(origNumber) || fraudCenter.isFraudNumber(formattedNumber)) {
                            recognitionNumber.setExtraType(RecognitionNumber.EXTRA_TYPE_FRAUD_NAFC);
                        }
                        results.add(recognitionNumber);
                    }
                } else {
                    if (results.size() > 0) {
                        // Each engine result's real number is removed from uncheckedNumbers so
                        // that number is not added a second time below; the result is tagged when
                        // either its real or formatted form is fraud.
                        for (RecognitionNumber recognitionNumber : results) {
                            String realNumber = recognitionNumber.getRealNumber();
                            String formattedNumber = PhoneNumberUtil.formatNumber(realNumber);
                            uncheckedNumbers.remove(realNumber);
                            FraudCenter fraudCenter = FraudCenter.INSTANCE;
                            if (!fraudCenter.isFraudNumber(realNumber) && !fraudCenter.isFraudNumber(formattedNumber)) {
                                continue;
                            }
                            recognitionNumber.setExtraType(RecognitionNumber.EXTRA_TYPE_FRAUD_NAFC);
                        }
                    }
                    if (!uncheckedNumbers.isEmpty()) {
                        // Numbers left in uncheckedNumbers had no engine result; each becomes a
                        // new entry whose display number is the formatted form. Numbers
                        // FraudCenter already knew and the engine did not return get no entry.
                        for (String realNumber : uncheckedNumbers.keySet()) {
                            RecognitionNumber recognitionNumber = new RecognitionNumber();
                            String formattedNumber = uncheckedNumbers.get(realNumber);
                            recognitionNumber.setNumber(formattedNumber);
                            recognitionNumber.setRealNumber(realNumber);
                            FraudCenter fraudCenter = FraudCenter.INSTANCE;
                            if (fraudCenter.isFraudNumber(realNumber) || fraudCenter.isFraudNumber(formattedNumber)) {
                                recognitionNumber.setExtraType(RecognitionNumber.EXTRA_TYPE_FRAUD_NAFC);
                            }
                            results.add(recognitionNumber);
                        }
                    }
                }
                try {
                    // If the caller's process has died, the RemoteException is only logged.
                    callback.onSuccess(results);
                } catch (RemoteException e) {
                    TedLog.e(TAG, "e = " + e);
                }
            });
        }

        private boolean isFraudNumber(String originNumber) {
            return false;
        }

        /**
         * Parses a single async item with the original query parameter and delivers it through
         * callback. Any exception during parsing or delivery, including RemoteException, is logged
         * and swallowed so nothing propagates into the engine's callback thread.
         */
        private void handleSuccess(final NumAllInfoItem item, final String queryParam, INumCallback callback) {
            try {
                RecognitionNumber recognitionNumber = NumberQueryHelper.parseData(NumberService.this, item, queryParam);
                String originNumber = item.getOriginNumber();
                boolean fraudNumber = isFraudNumber(originNumber);
                if (fraudNumber) {
                    recognitionNumber.setExtraType(RecognitionNumber.EXTRA_TYPE_FRAUD_NAFC);
                }
                if (TedLog.DEBUGABLE) {
                    TedLog.i(TAG, "handleSuccess : " + StringUtil.logGarbleMiddle(originNumber));
                }
                callback.onSuccess(recognitionNumber);
            } catch (Exception e) {
                TedLog.e(TAG, "queryNumInfoAsync onSuccess e = " + e);
            }
        }

        /**
         * Reports failure of a single query; RemoteException is logged only in debug builds, and
         * other exceptions always.
         */
        private void handleFail(INumCallback callback) {
            try {
                callback.onFail();
            } catch (RemoteException e) {
                if (DEBUG) {
                    TedLog.e(TAG, "queryNumInfoAsync RemoteException:" + e);
                }
            } catch (Exception e) {
                TedLog.e(TAG, "e=" + e);
            }
        }

        /**
         * Appends parsed items to the shared results list instead of calling callback; callback is
         * only checked for null. Delivery happens later in handleResult, and onPartSuccess feeds
         * the same list.
         */
        private void handleSuccess(HashMap<String, NumAllInfoItem> result, ArrayList<RecognitionNumber> results, INumListCallback callback) {
            if (callback != null) {
                try {
                    List<RecognitionNumber> recognitionNumbers =
                            NumberQueryHelper.parseListData(NumberService.this, result);
                    results.addAll(recognitionNumbers);
                } catch (Exception e) {
                    TedLog.e(TAG, "e=" + e);
                }

            }
        }

        private void handleFail(INumListCallback callback) {
            if (callback != null) {
                try {
                    callback.onFailed();
                } catch (RemoteException e) {
                    if (DEBUG) {
                        TedLog.e(TAG, "queryNumInfoAsync RemoteException:" + e);
                    }
                } catch (Exception e) {
                    TedLog.e(TAG, "e=" + e);
                }

            }
        }

        @Override
        public void markNumber(String number, String classify, int kind, int flag) throws RemoteException {
            if (!FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
                return;
            }

            if (!PreferenceUtils.isOnlineRecognizeSwitchOn(NumberService.this)) {
                return;
            }
            reUploadFailedData();
            mYpEngine.markNumber(number, classify, kind, flag);
        }

        @Override
        public void correctMark(String number, String oldMark, String newMark, String contactInfo, int supplier) throws RemoteException {
            if (!FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
                return;
            }

            reUploadFailedData();
            mYpEngine.correctMark(number, oldMark, newMark, contactInfo, supplier);
        }

        @Override
        public void correctName(String number, String newName, String oldName, String remark, String contactInfo, int supplier) throws RemoteException {
            if (!FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
                return;
            }

            reUploadFailedData();
            mYpEngine.correctName(number, newName, oldName, remark, contactInfo, supplier);
        }

        @Override
        public RecognitionNumber queryNumInfoEvenExpired(com.calrorix.number.entrys.RequestData data) throws RemoteException {
            // The request is parsed before the feature check, so parsing happens even when the
            // feature is off. The engine is called with an extra true flag, and the parsed result
            // then goes through addFraudInfo.
            RequestData requestData = NumberQueryHelper.parseRequest(NumberService.this, data);

            if (!FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
                return null;
            }

            if (requestData == null) {
                return null;
            }

            final NumAllInfoItem item = YellowPageEngine.getInstance().getNumInfo(NumberService.this, requestData, true);
            RecognitionNumber recognitionNumber = NumberQueryHelper.parseData(NumberService.this, item, "");
            return  NumberInfoUtils.addFraudInfo(requestData, recognitionNumber);

        }

        @Override
        public String getNumberLocation(String number) throws RemoteException {
            return null;
        }

        @Override
        public byte[] getIconData(final String filePath) throws RemoteException {
            if (!FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
                return null;
            }
            // requests for the same path share one lock; the count tells when the lock can be dropped
            Object iconLock = null;
            synchronized (LOCK) {
                // Example: the first caller for a path puts count 1 and a new lock; a second
                // concurrent caller raises the count to 2 and gets the same lock object, so it
                // waits until the first load finishes.
                if (mGetIconQueueLock.containsKey(filePath)) {
                    Integer count = mGetIconQueueCount.get(filePath);
                    if (count != null) {
                        mGetIconQueueCount.put(filePath, count + 1);
                    }
                } else {
                    mGetIconQueueCount.put(filePath, 1);
                    mGetIconQueueLock.put(filePath, new Object());
                }
                iconLock = mGetIconQueueLock.get(filePath);
                if (iconLock == null) {
                    return null;
                }
            }
            synchronized (iconLock) {
                try {
                    FutureTask<byte[]> futureTask = new FutureTask<>(() -> {
                        // Offline mode is read at load time, so a switch change takes effect on
                        // the next load.
                        boolean offline = !PreferenceUtils.isOnlineRecognizeSwitchOn(NumberService.this);
                        Bitmap bmp = PhotoEngine.INSTANCE.loadImage(filePath, offline);
                        TedLog.e(TAG, "load icon = " + bmp);
                        if (bmp != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // PNG is lossless, so Android ignores the quality value of 100.
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            return baos.toByteArray();
                        } else {
                            return null;
                        }
                    });
                    mExecutorService.execute(futureTask);
                    return futureTask.get(GET_BITMAP_TIMEOUT, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    TedLog.e(TAG, "has an error : " + e.getMessage());
                    return null;
                } finally {
                    // Decrements under LOCK while the path lock is still held; the last caller for
                    // the path removes both entries, so a later request starts over with a new
                    // lock.
                    synchronized (LOCK) {
                        Integer count = mGetIconQueueCount.get(filePath);
                        if (count != null) {
                            if (count - 1 == 0) {
                                mGetIconQueueCount.remove(filePath);
                                mGetIconQueueLock.remove(filePath);
                            } else {
                                mGetIconQueueCount.put(filePath, count - 1);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public List<String> getAllMarkClassifies() throws RemoteException {
            if (!FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
                return null;
            }
            return mYpEngine.getSystemMarkClassifies();
        }

        @Override
        public void clearCache() {
            if (!FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
                return;
            }
            mYpEngine.clear();
        }

        @Override
        public String getFormatUrl(String filePath) throws RemoteException {
            if (!FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
                return null;
            }
            return "";
        }

        @Override
        public List<String> checkUrls(List<String> urls, long timeout) throws RemoteException {
            TedLog.e(TAG, "check url not supported in current version");
            return null;
        }

        @Override
        public Bundle getNumberSupplierInfo() throws RemoteException {
            return YellowPageEngine.getInstance().getNumberSupplierInfo();
        }

        @Override
        public void markNumberByItype(String number, String info, int countryCode, int provider, int scamType) throws RemoteException {
            if (!FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
                return;
            }

            // Looks up the number's current info without network access, adds fraud info and
            // records a mark-status action through AppApiImpl. After that, older failed uploads
            // are retried and the new mark is sent, so the status reflects the state before this
            // mark.
            RequestData requestData = new RequestData.Builder().setAccessNetwork(false).setNumber(number).build();
            NumAllInfoItem item = YellowPageEngine.getInstance().getNumInfo(NumberService.this, requestData);
            RecognitionNumber recognitionNumber = NumberQueryHelper.parseData(NumberService.this, item, "");
            recognitionNumber = NumberInfoUtils.addFraudInfo(requestData, recognitionNumber);
            AppApiImpl.addMarkNumberStatusAction(NumberService.this, number, recognitionNumber, info);

            reUploadFailedData();
            mYpEngine.markNumber(number, info, countryCode, provider, scamType);
        }

        @Override
        public boolean isServiceNumber(String number) throws RemoteException {
            if (FeatureOption.OPPO_VERSION_EXP) {
                return false;
            } else {
                return false;
            }
        }

        @Override
        public RecognitionNumber queryNumInfoAsyncWithExtraParam(com.calrorix.number.entrys.RequestData data, Bundle bundle, INumCallback callback) throws RemoteException {
            // With a null bundle the query parameter stays empty; a bundle without the key gives
            // null from getString, and that null is passed on.
            String queryParam = "";
            if (bundle != null) {
                queryParam = bundle.getString(QUERY_PARAM);
                String insertNumber = bundle.getString("insert_number");
                // A non-empty insert_number is handed to FraudCenter.insertNumber and null is
                // returned at once, with no query and no callback.
                if (!TextUtils.isEmpty(insertNumber)) {
                    FraudCenter.INSTANCE.insertNumber(insertNumber);
                    return null;
                }
            }
            return queryNumInfoAsync(data, queryParam, callback);
        }
        
        @Override
        public void markSpamNumber(String spamNumber, List<String> urls) {
            if (!FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
                return;
            }
            // Only a caller whose uid resolves to the package com.android.mms is accepted; other
            // callers and null or empty url lists are ignored silently.
            String callingApp = getCallerProcessName(Binder.getCallingUid());
            if (!"com.android.mms".equals(callingApp)) {
                return;
            }
            if (urls == null || urls.isEmpty()) {
                return;
            }
            mYpEngine.markSpamUrlOnline(spamNumber, (ArrayList<String>) urls);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        TedLog.d(TAG, "onBind...");
        mYpEngine = YellowPageEngine.getInstance();
        FraudCenter.INSTANCE.init();
        return new NumberServiceImpl();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mUseDataNetworkUpdateContentObserver = new UseDataNetworkUpdateContentObserver();
        getContentResolver().registerContentObserver(Settings.System.getUriFor("use_data_network_update_switch"), true, mUseDataNetworkUpdateContentObserver);
        mGetIconQueueCount = new HashMap<String, Integer>();
        mGetIconQueueLock = new HashMap<String, Object>();
        mExecutorService = Executors.newCachedThreadPool();
    }

    @Override
    public void onDestroy() {
        TedLog.d(TAG, "onDestroy...");
        super.onDestroy();
        try {
            getContentResolver().unregisterContentObserver(mUseDataNetworkUpdateContentObserver);
        } catch (Exception e) {
            TedLog.e(TAG, "onDestroy has an error.");
        }
        OmojiUtils.revokeIncallUIUriPermission(this);
        mExecutorService.shutdown();
        if (mThreadHandler != null) {
            mThreadHandler.getLooper().quitSafely();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TedLog.d(TAG, "onStartCommand...");
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        TedLog.d(TAG, "onUnBind...");
        return super.onUnbind(intent);
    }

    /**
     * Its Handler is bound to the looper of the thread that runs onCreate, the main thread, so
     * onChange runs there. Each change re-applies the dictionary download type from preferences,
     * and errors are only logged.
     */
    private class UseDataNetworkUpdateContentObserver extends ContentObserver {
        public UseDataNetworkUpdateContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            try {
                PreferenceUtils.setNumberDicDowloadType(NumberService.this);
            } catch (Exception e) {
                TedLog.e(TAG, "e=" + e);
            }
        }
    }
}
