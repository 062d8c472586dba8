/*
 * Holds all tables in one object that is replaced on load and otherwise changed only inside write
 * lambdas, with reads and writes serialized on the companion's lock. A write saves the entire
 * store as JSON, then signals changes outside the lock, and each watch stream reruns its query on
 * that signal. Before load runs, file is null and writes stay in memory.
 */
package com.draratra.wiz.data.entities

import com.draratra.wiz.communication.dto.LightModelInDto
import com.draratra.wiz.utils.log.logCrashlyticsException
import com.google.gson.Gson
import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import java.io.File
import java.util.concurrent.Executors

/**
 * The app's data: every table in memory, saved after each write as one JSON file (store.json).
 * Reads and writes go through the companion; [changes] fires after each write so watchers re-emit.
 */
class Store {
    var homes = ArrayList<WizHomeEntity>()
    var rooms = ArrayList<WizRoomEntity>()
    var lights = ArrayList<WizLightEntity>()
    var accessories = ArrayList<WizAccessoryEntity>()
    var homeUsers = ArrayList<WizHomeUserEntity>()
    var scenes = ArrayList<WizSceneEntity>()
    var lightModels = ArrayList<LightModelInDto>()
    var user: WizUserEntity? = null

    companion object {
        /** The threads that write to the store; a write given a thread id runs there, in order. */
        enum class RealmThread(val threadId: Int) {
            Insertion(1);

            /**
             * One daemon thread per entry, so queued writes run one at a time in submission order
             * and never keep the process alive.
             */
            internal val executor = Executors.newSingleThreadExecutor { Thread(it, "store-$name").apply { isDaemon = true } }
        }

        private val gson = Gson()
        private var file: File? = null
        private var db = Store()
        /**
         * Serialized so that writer threads may call onNext concurrently.
         */
        private val changes = PublishProcessor.create<Unit>().toSerialized()

        /** Loads the store saved in [dir], or starts an empty one. */
        @Synchronized
        fun load(dir: File) {
            file = File(dir, "store.json")
            // A missing file, unreadable JSON or a file holding null all give an empty store; read
            // errors are logged, not thrown.
            db = try {
                file?.takeIf { it.exists() }?.let { gson.fromJson(it.readText(), Store::class.java) }
            } catch (e: Exception) {
                logCrashlyticsException(e)
                null
            } ?: Store()
            changes.onNext(Unit)
        }

        @Synchronized
        fun <T> read(block: Store.() -> T): T = db.block()

        fun <T> write(block: Store.() -> T): T {
            val result = synchronized(this) {
                db.block().also { file?.writeText(gson.toJson(db)) }
            }
            // Signalled after the lock is released, so watchers reread the store outside the
            // writer's lock.
            changes.onNext(Unit)
            return result
        }

        /** Runs [block] as a write on the thread named by [threadId]. */
        fun writeOn(threadId: Int, block: Store.() -> Unit) {
            // first throws NoSuchElementException for an id with no thread; only 1 (Insertion)
            // exists.
            RealmThread.values().first { it.threadId == threadId }.executor.execute { write(block) }
        }

        /** Emits [block]'s value now and after every change. */
        fun <T> watch(block: Store.() -> T): Flowable<T> =
            changes.onBackpressureLatest().startWith(Unit).map { read(block) }
    }
}

/** Replaces the rows matching [same] by [row], or adds it. */
fun <T> MutableList<T>.upsert(row: T, same: (T) -> Boolean) {
    val i = indexOfFirst(same)
    // Only the first match is replaced; any later duplicates stay.
    if (i >= 0) set(i, row) else add(row)
}
