/*
 * Holds an id and a name as one serializable value.
 */
package unnamed

import java.io.Serializable

data class IdNamePair(

    val _id: String,

    val name: String
) : Serializable {

    override fun toString(): String {
        return "QueueModel(_id=$_id, name=$name)"
    }
}
