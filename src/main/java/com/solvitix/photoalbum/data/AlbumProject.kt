package com.solvitix.photoalbum.data

// アルバムのひとつの作品（アプリ内管理用）
data class AlbumProject(
    val id: String,
    var name: String,        // 作品名
    val createdAt: Long,     // 作成日時
    var updatedAt: Long      // 最終更新日時
)
