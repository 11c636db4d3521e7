package com.telrovan.zndwypt.data.model

/** A book read from a scanned page. */
data class Book(
    var isbn: Long,
    var title: String,
    var author: String,
    var publish: String,
    var date: String,
    var price: String,
    var binding: String,
    var pgs: Int,
    var trans: String,
    var sum: String,
    var cover: String
)
