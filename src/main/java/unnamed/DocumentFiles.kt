package unnamed

/**
 * File ids the gateway gave for the uploaded identity documents (front and back of the main and
 * the additional document); null for a side that was not uploaded.
 */
class DocumentFiles {
    var documentFileId: String? = null
    var documentFileIdBack: String? = null
    var addlDocumentFileId: String? = null
    var addlDocumentFileIdBack: String? = null
}
