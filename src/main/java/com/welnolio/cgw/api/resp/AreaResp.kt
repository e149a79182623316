/*
 * Holds one area with ids, a name and an English name, and nests further AreaResp nodes in child
 * so areas form a tree.
 */
package com.welnolio.cgw.api.resp

import java.util.ArrayList

class AreaResp {
    var id: String = ""
    var name: String = ""
    var pid: String = ""
    var nameEn: String = ""
    var child: ArrayList<AreaResp> = ArrayList()

    constructor()

    /**
     * Leaves nameEn empty and child as an empty list.
     */
    constructor(id: String, name: String, pid: String) {
        this.id = id
        this.name = name
        this.pid = pid
    }
}
