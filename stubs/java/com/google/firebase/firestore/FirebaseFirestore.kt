// Stand-in for Firebase Firestore (firebase-firestore is not served): collections of documents kept
// in memory.
package com.google.firebase.firestore

class FirebaseFirestore private constructor() {

    private val collections = mutableMapOf<String, CollectionReference>()

    fun collection(collectionPath: String) = collections.getOrPut(collectionPath) { CollectionReference() }

    class CollectionReference {
        val documents = mutableListOf<Map<String, Any>>()

        /**
         * Only keeps the map in memory and returns nothing, whereas Firestore returns a Task.
         */
        fun add(data: Map<String, Any>) {
            documents.add(data)
        }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}
