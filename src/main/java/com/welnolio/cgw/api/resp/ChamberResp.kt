/*
 * Holds one chamber record: audit fields for creation, update, deletion and organisation codes,
 * plus title, summary, phone and contact details.
 */
package com.welnolio.cgw.api.resp

import java.io.Serializable

class ChamberResp:Serializable {
    val id: String = ""
    val createBy: String = ""
    val createDate: Long = 0
    val createName: String = ""
    val updateName: String = ""
    val updateBy: String = ""
    val isDelete: Int = 0
    val sysOrgCode: String = ""
    val bpmStatus: String = ""
    val phone: String = ""
    val title: String = ""
    /**
     * Typed Any, so whatever JSON value arrives here is kept without a fixed type.
     */
    val remark: Any = ""
    val contact: String = ""
    val summary: String = ""
    val sysCompanyCode: String = ""
    val updateDate: Long = 0
}
