package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R

/**
 * Rows of the driver's documents, by name. The list is the fragment's own, so the fragment only
 * has to notify after changing it.
 */
class DocumentsAdapter(private val documents: List<Document>) :
    RecyclerView.Adapter<DocumentsAdapter.DocumentHolder>() {

    override fun getItemCount() = documents.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DocumentHolder(LayoutInflater.from(parent.context).inflate(R.layout.document_item, parent, false))

    override fun onBindViewHolder(holder: DocumentHolder, position: Int) {
        holder.name.text = documents[position].documentName ?: ""
    }

    class DocumentHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvDocumentName)
    }
}
