/*
 * Converts server-side beans into app entities: User to Profile, Avatar to WebImage and
 * GalleryItem lists to GalleryItemEntity lists, swapping nulls for empty strings, zeros or blank
 * objects. The remaining extensions read message payloads from untyped values as Gson leaves them,
 * where JSON objects arrive as LinkedTreeMap and arrays as ArrayList; getFileMessage builds
 * FileData from such maps and calls getFilePreview and getProtocols for the nested fields. JvmName
 * makes Java see these functions as static methods of DataKt.
 */
@file:JvmName("DataKt")

package by.zenvelia.uaround.db.beans

import by.zenvelia.uaround.entity.GalleryItemEntity
import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.entity.WebImage

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.Calendar

fun User.toProfile(): Profile {
    val profile = Profile()
    profile.objectID = this.objectID
    profile.name = this.name ?: ""
    profile.email = this.email ?: ""
    profile.sex = this.isMale ?: 0
    profile.balance = this.cash ?: 0
    profile.about = this.aboutMe ?: ""
    profile.city = this.city ?: ""
    // A missing or unparsable latitude falls back to 0.0 instead of failing the whole conversion;
    // longitude below does the same.
    profile.latitude = try {
        this.cityLat?.toDouble() ?: 0.0
    } catch (e: Exception) {
        0.0
    }
    profile.longitude = try {
        this.cityLng?.toDouble() ?: 0.0
    } catch (e: Exception) {
        0.0
    }
    // birthday is in seconds and is scaled to milliseconds, so 86400 becomes 86,400,000 ms, one
    // day after the epoch; a null birthday yields the epoch itself.
    profile.birthDate = Calendar.getInstance().apply { timeInMillis = (this@toProfile.birthday ?: 0) * 1000 }
    profile.webImage = this.avatar.toWebImage()
    // Gallery items are copied with the same field mapping as toGallery, each typed ITEM with a
    // fresh WebImage; a null gallery leaves an empty list.
    profile.gallery = ArrayList<GalleryItemEntity>().apply {
        this@toProfile.gallery?.forEach {
            val wallPhotoE = GalleryItemEntity()
            wallPhotoE.albumID = it.albumID
            wallPhotoE.copyright = it.copyright
            wallPhotoE.description = it.description
            wallPhotoE.hash = it.hash
            wallPhotoE.ID = it.ID
            wallPhotoE.title = it.title
            wallPhotoE.lastMod = it.last_mod
            wallPhotoE.to = it.to
            wallPhotoE.miniDescription = it.small_description
            wallPhotoE.type = GalleryItemEntity.TYPE.ITEM
            val webImage = WebImage()
            webImage.host = it.host
            webImage.extension = it.extension
            webImage.dirName = it.dirname
            webImage.fileName = it.filename
            wallPhotoE.image = webImage
            add(wallPhotoE)
        }
    }
    return profile
}

/**
 * A null avatar gives a blank WebImage instead of null.
 */
fun Avatar?.toWebImage(): WebImage {
    return if (this != null) {
        WebImage().apply {
            dirName = this@toWebImage.dirname
            fileName = this@toWebImage.filename
            extension = this@toWebImage.extension
            host = this@toWebImage.host
        }
    } else WebImage()
}

/**
 * A null list gives an empty list, never null.
 */
fun List<GalleryItem>?.toGallery(): List<GalleryItemEntity> {
    return if (this != null) {
        ArrayList<GalleryItemEntity>().apply {
            this@toGallery.forEach {
                val wallPhotoE = GalleryItemEntity()
                wallPhotoE.albumID = it.albumID
                wallPhotoE.copyright = it.copyright
                wallPhotoE.description = it.description
                wallPhotoE.hash = it.hash
                wallPhotoE.ID = it.ID
                wallPhotoE.title = it.title
                wallPhotoE.lastMod = it.last_mod
                wallPhotoE.to = it.to
                wallPhotoE.miniDescription = it.small_description
                wallPhotoE.type = GalleryItemEntity.TYPE.ITEM
                val webImage = WebImage()
                webImage.host = it.host
                webImage.extension = it.extension
                webImage.dirName = it.dirname
                webImage.fileName = it.filename
                wallPhotoE.image = webImage
                add(wallPhotoE)
            }
        }
    } else ArrayList()
}


/**
 * Anything other than a String gives an empty string.
 */
fun Any.getStringMessage(): String {
    return if (this is String) this
    else ""
}

@Suppress("UNCHECKED_CAST")
fun Any.getFileMessage(): List<FileData> {
    // List branch: elements that are not maps are skipped, and fields that are missing or not
    // strings become null in the FileData.
    return if (this is ArrayList<*>) {
        val files = ArrayList<FileData>()
        this.forEach { file ->
            if (file is LinkedTreeMap<*, *>) {
                val fileMap = file as Map<String, *>?
                val dirname = fileMap?.get("dirname") as? String
                val host = fileMap?.get("host") as? String
                val filename = fileMap?.get("filename") as? String
                val extension = fileMap?.get("extension") as? String
                val mimeType = fileMap?.get("mimeType") as? String
                // allowProtocol and preview are parsed by the helpers below, which return null for
                // values of the wrong shape.
                val allowProtocol = fileMap?.get("allowProtocol")?.getProtocols()
                val preview = fileMap?.get("preview")?.getFilePreview()
                files.add(FileData(mimeType = mimeType, filename = filename, extension = extension, dirname = dirname, host = host, preview = preview, allowProtocol = allowProtocol))
            }
        }
        files
    } else if (this is String) {
        try {
            Gson().fromJson(this, object : TypeToken<List<FileData>>() {}.type)
        } catch (e: Exception) {
            ArrayList()
        }
    } else ArrayList()
}

/**
 * Reads the same fields as one entry of getFileMessage but no nested preview, so previews go only
 * one level deep; a non-map value gives null.
 */
@Suppress("UNCHECKED_CAST")
fun Any.getFilePreview(): FileData? {
    return if (this is LinkedTreeMap<*, *>) {
        val fileMap = this as Map<String, *>?
        val dirname = fileMap?.get("dirname") as? String
        val host = fileMap?.get("host") as? String
        val filename = fileMap?.get("filename") as? String
        val extension = fileMap?.get("extension") as? String
        val mimeType = fileMap?.get("mimeType") as? String
        val allowProtocol = fileMap?.get("allowProtocol")?.getProtocols()
        FileData(mimeType = mimeType, filename = filename, extension = extension, dirname = dirname, host = host, allowProtocol = allowProtocol)
    } else null
}

/**
 * Keeps only the String entries of a list; a non-list value gives null, which differs from the
 * empty list returned for a list with no strings.
 */
fun Any.getProtocols(): List<String>? {
    return if (this is ArrayList<*>) {
        val protocols = ArrayList<String>()
        this.forEach { protocol ->
            if (protocol is String) protocols.add(protocol)
        }
        protocols
    } else null
}
