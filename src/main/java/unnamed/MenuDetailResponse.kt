package unnamed

/** The priced items of a food/mart order (menu detail call). */
class MenuDetailResponse {
    var data: ArrayList<PackageItem>? = null
}
