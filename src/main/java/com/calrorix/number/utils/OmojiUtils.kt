/*
 * Decides whether a number-recognition result matches a video entry, either by the result's marker
 * tag type or by its name, and prepares cached asset files for the in-call UI package to read.
 * getFileUri copies an asset into an "omoji" folder under the cache directory when needed and
 * turns it into a FileProvider content URI. It then grants com.android.incallui read access to
 * that URI. revokeIncallUIUriPermission withdraws that access for whatever URIs are held in
 * videoFileUri and imageFileUri. parseJson reads the video list from a JSON asset through Gson and
 * keeps it in omojiList.
 */
package com.calrorix.number.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calrorix.number.entrys.RecognitionNumber
import com.google.gson.annotations.SerializedName as JsonKey
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption

object OmojiUtils {
    private const val TAG = "OmojiUtils"

    private const val OMOJI_IMAGE_URI_KEY = "omoji_image_uri"

    private const val OMOJI_VIDEO_URI_KEY = "omoji_video_uri"

    private const val OMOJI_VIDEO_COLOR_KEY = "omoji_video_color"

    private const val CURRENT_VIDEO_VERSION_KEY = "current_video_version"

    private const val INCALLUI_PACKAGE = "com.android.incallui"

    private const val OMOJI_FILE_PATH = "omoji"

    private const val OMOJI_SP_FILE_NAME = "omoji"

    private const val OMOJI_VIDEOS_INFO_FILENAME = "omoji_videos_info.json"

    private const val QUERY_OMOJI_OPERATION = "QueryOmojiInfo"

    private const val AUTHORITY = "com.number.recognition.fileprovider"

    /**
     * Read access to this URI is revoked by revokeIncallUIUriPermission; while it is null there is
     * nothing to revoke.
     */
    private var videoFileUri: Uri? = null

    private var imageFileUri: Uri? = null

    /**
     * parseJson overwrites this on each successful read; an IOException leaves the earlier value
     * in place.
     */
    private var omojiList: EnterpriseOmojiList? = null

    /**
     * 通过判断识别结果中的markType, 返回是否匹配视频的markType
     *
     * @param video 要检测的视频
     * @param result 识别结果
     * @return 是否匹配
     */
    @JvmStatic
    internal fun isMatchInVideoMarkType(
            video: EnterpriseOmoji,
            result: RecognitionNumber
    ): Boolean {
        // Stays false unless the entry is not logged off, the result carries marker data and the
        // entry lists mark types; e.g. markType [1, 3] with tagTyp 3 gives true.
        var isMatch = false
        if (!video.isLogOff && result.markerData != null && video.markType != null) {
            val tagTyp = result.markerData.tagTyp
            TedLog.d(
                    TAG,
                    "isMatchInVideoMarkType: tagTyp = $tagTyp video.markType = ${video.markType}"
            )
            // The null check above cannot smart-cast a mutable property, hence the non-null
            // assertion.
            isMatch = video.markType!!.contains(tagTyp)
        }
        TedLog.d(
                TAG,
                "isMatchInVideoMarkType: isMatch = $isMatch number = " +
                        StringUtil.logGarbleMiddle(result.number ?: "")
        )
        return isMatch
    }

    /**
     * 通过判断识别结果中的yellowType, 返回是否匹配视频的yellowType
     *
     * @param video 要检测的视频
     * @param result 识别结果
     * @return 是否匹配
     */
    @JvmStatic
    internal fun isMatchInVideoYellowType(
            video: EnterpriseOmoji,
            result: RecognitionNumber
    ): Boolean {
        val name: String? = result.name
        TedLog.d("OmojiUtils", "isMatchInVideoYellowType: name = ${StringUtil.logGarbleMiddle(name ?: "")}")
        // Matching is whole-element equality on the list, not substring search: yellowType ["A
        // Co"] matches the name "A Co" but not "A Co Ltd". A null or empty name never matches.
        var isMatch = false
        if (video.yellowType != null &&
                        !video.isLogOff &&
                        !name.isNullOrEmpty()
        ) {
            TedLog.d("OmojiUtils", "isMatchInVideoYellowType: video.yellowType = ${StringUtil.logGarbleMiddle(video.yellowType.toString())}")
            isMatch = video.yellowType!!.contains(name)
        }
        TedLog.d("OmojiUtils", "isMatchInVideoYellowType: isMatch = $isMatch number = " +
                        StringUtil.logGarbleMiddle(result.number ?: "")
        )
        return isMatch
    }

    /**
     * 仅判断触发来源，不添加 omoji 信息
     *
     * @param context 上下文参数
     * @param result 识别结果
     * @param triggerSource 触发来源
     */
    @JvmStatic
    fun tryAddOmojiInfo(context: Context?, result: RecognitionNumber, triggerSource: String?) {
        if (TextUtils.equals(triggerSource, QUERY_OMOJI_OPERATION)) {}
    }

    /**
     * 授予 incallui 对 uri 的访问权限
     *
     * @param context  上下文参数
     * @param uri 需要授权访问的 uri
     */
    @JvmStatic
    private fun grantIncallUIUriPermission(context: Context, uri: Uri?) {
        // A missing URI is skipped, since grantUriPermission takes a non-null URI.
        if (uri == null) {
            return
        }
        context.grantUriPermission(INCALLUI_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    /**
     * 移除 incallui 对 uri 的访问权限
     *
     * @param context 上下文参数
     */
    @JvmStatic
    fun revokeIncallUIUriPermission(context: Context) {
        // Each field is copied to a local val so the null check can smart-cast the mutable
        // property.
        val videoUri = videoFileUri
        if (videoUri != null) {
            context.revokeUriPermission(
                    INCALLUI_PACKAGE,
                    videoUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        val imageUri = imageFileUri
        if (imageUri != null) {
            context.revokeUriPermission(
                    INCALLUI_PACKAGE,
                    imageUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
    }

    /** 判断是否是新版本 */
    @JvmStatic
    private fun isNewVersion(context: Context, versionCode: Int): Boolean {
        // A missing key reads as 0, so any positive version counts as new; with 2 stored, 3
        // returns true and 2 returns false.
        val sharedPreferences = context.getSharedPreferences(OMOJI_SP_FILE_NAME, Context.MODE_PRIVATE)
        return versionCode > sharedPreferences.getInt(CURRENT_VIDEO_VERSION_KEY, 0)
    }

    /**
     * 将 asset 文件夹下的文件复制到缓存文件夹下
     *
     * @param context 上下文参数
     * @param fileName asset 文件夹下的文件名
     */
    @JvmStatic
    private fun copyAssetFileToCacheDir(context: Context, fileName: String?) {
        if (fileName.isNullOrEmpty()) {
            return
        }
        try {
            // This is the same folder that getFileUri builds, so the URI it creates points at this
            // copy.
            val tempDir = File(context.cacheDir.absolutePath + File.separatorChar + OMOJI_FILE_PATH)
            if (!tempDir.exists()) {
                tempDir.mkdirs()
            }
            val desFile = File(tempDir, fileName)
            // use closes the asset stream. REPLACE_EXISTING overwrites an older copy. An
            // IOException, such as a missing asset, is only logged, which leaves no file or the
            // old one.
            context.assets.open(fileName).use { inputStream ->
                Files.copy(
                        inputStream,
                        Paths.get(desFile.toURI()),
                        StandardCopyOption.REPLACE_EXISTING
                )
            }
        } catch (e: IOException) {
            TedLog.e(TAG, "copyAssetFileToCacheDir: e = $e")
        }
    }

    /**
     * 解析资产文件夹下存储视频信息的json文件
     *
     * @param context 上下文参数
     */
    @JvmStatic
    @Throws(IOException::class)
    private fun parseJson(context: Context): EnterpriseOmojiList? {
        val builder = StringBuilder()
        var br: BufferedReader? = null
        try {
            br =
                    BufferedReader(
                            InputStreamReader(
                                    context.resources.assets.open(OMOJI_VIDEOS_INFO_FILENAME)
                            )
                    )
            // readLine drops the line terminators, so the JSON is rebuilt as one string without
            // newlines between tokens, which Gson accepts.
            var line: String?
            while (br.readLine().also { line = it } != null) {
                builder.append(line)
            }
            val gson = Gson()
            // The anonymous TypeToken subclass captures the full generic type for Gson. Malformed
            // JSON raises Gson's unchecked JsonSyntaxException, which the IOException catch below
            // does not handle.
            omojiList =
                    gson.fromJson(
                            builder.toString(),
                            object : TypeToken<EnterpriseOmojiList?>() {}.type
                    )
            return omojiList
        } catch (e: IOException) {
            TedLog.e(TAG, "readContactsInfoFile: e = $e")
        } finally {
            // Runs whether or not reading failed; br is still null if opening the asset threw.
            br?.close()
        }
        return null
    }

    /**
     * 获取文件对应的 uri, 需要判断文件是否存在, 如果不存在则需要复制文件
     *
     * @param context 上下文参数
     * @param fileName 需要获取 uri 的文件名
     * @param isExist 文件是否已经存在
     * @return 文件 uri
     */
    @JvmStatic
    private fun getFileUri(context: Context, fileName: String?, isExist: Boolean): Uri? {
        var fileUri: Uri? = null
        if (fileName.isNullOrEmpty()) {
            TedLog.d(TAG, "getFileUri fail, get null uri")
            return fileUri
        }
        val videoFile =
                File(
                        context.cacheDir.absolutePath + File.separatorChar + OMOJI_FILE_PATH,
                        fileName
                )
        // The asset is copied when isExist is true or the cached file is missing; with isExist
        // false and the file present, the existing copy is reused.
        if (isExist || !videoFile.exists()) {
            copyAssetFileToCacheDir(context, fileName)
        }
        // The URI is built even if the copy above failed. FileProvider rejects files outside the
        // paths configured for AUTHORITY.
        fileUri = FileProvider.getUriForFile(context, AUTHORITY, videoFile)
        grantIncallUIUriPermission(context, fileUri)
        return fileUri
    }

    /** 数据类, 对应json文件中的一个视频bean 数据类，一条视频数据信息 */
    data class EnterpriseOmoji
    /**
     * Gson fills each field from the JSON key named in its JsonKey annotation.
     */
    constructor(
            @JsonKey(value = "version") var version: Int,
            @JsonKey(value = "isLogOff") var isLogOff: Boolean,
            @JsonKey(value = "videoName") var videoName: String?,
            @JsonKey(value = "imageName") var imageName: String?,
            @JsonKey(value = "videoColor") var videoColor: String?,
            @JsonKey(value = "downloadUri") var downloadUri: String?,
            @JsonKey(value = "markType") var markType: List<Int>?,
            @JsonKey(value = "yellowType") var yellowType: List<String>?
    )

    /** 数据类，一个 json 文件中的视频列表 */
    data class EnterpriseOmojiList
    constructor(
            @JsonKey(value = "version") var version: Int,
            @JsonKey(value = "isLogOff") var isLogOff: Boolean,
            @JsonKey(value = "videos") var videos: List<EnterpriseOmoji>?
    )
}
