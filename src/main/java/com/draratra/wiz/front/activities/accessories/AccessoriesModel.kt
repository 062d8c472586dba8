/*
 * Turns a home's stored rooms and accessories into one flat, sectioned list for display. A
 * GetAllAccessoriesInHome request on the input stream opens two DAO streams and removes virtual
 * accessories. It then combines the latest value of each stream, keeps only rooms whose
 * hasAccessory() is true, and emits the result as OnAccessoriesUpdated on the main thread. Both
 * the input subscription and every combined subscription are added to compositeDisposable, so they
 * end when it is disposed.
 */
package com.draratra.wiz.front.activities.accessories

import com.draratra.wiz.application.Wiz
import com.draratra.wiz.data.entities.WizAccessoryEntity
import com.draratra.wiz.data.entities.WizRoomEntity
import com.draratra.wiz.front.activities.BaseMVVMModel
import com.draratra.wiz.utils.extensions.disposedBy

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Flowables

class AccessoriesModel : BaseMVVMModel<AccessoriesModelInput, AccessoriesModelOutput>() {

    init {
        input.subscribe {
            when(it){
                is AccessoriesModelInput.GetAllAccessoriesInHome -> {
                    // The accessory query is keyed by the home id, so a home without one is
                    // rejected before any stream is opened.
                    if(it.home.id == null) throw IllegalArgumentException("Home ID is null!")

                    val allAccessoriesStream = Wiz.accessoryDao.getAllAccessoryByHomeIdAsObservable(it.home.id!!)
                            // filter out virtual accessories
                            ?.map{ list -> list.filter { a -> a.typeId != WizAccessoryEntity.ACCESSORY_TYPE_VIRTUAL }.toList()}

                    val allRoomsStream = Wiz.roomDao.getAllRoomsInHomeAsObservable(it.home)
                            ?.map { list -> list.toList() } // to list

                    // The DAO calls are null-safe, so if either returns null the request is
                    // dropped and nothing is emitted.
                    if(allAccessoriesStream != null && allRoomsStream != null){
                        // combineLatest waits until both streams have produced a value, then
                        // rebuilds the whole list whenever either one changes.
                        Flowables.combineLatest(allAccessoriesStream, allRoomsStream) { accessories, rooms ->
                                generateListItems(rooms.filter { it.hasAccessory() }, accessories)
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                output.onNext(AccessoriesModelOutput.OnAccessoriesUpdated(it))
                            }
                            .disposedBy(compositeDisposable)
                    }
                }
            }
        }.disposedBy(compositeDisposable)
    }

    /**
     * For each room in RoomSortComparator order, adds a header (type 1), then the accessories that
     * pass AccessoryRoomFilter sorted by lower-cased name (type 2), then a divider (type 3). For
     * example, room A with two accessories and room B with one gives 1,2,2,3,1,2,3, which is seven
     * items.
     */
    fun generateListItems(roomEntities: List<WizRoomEntity>,
                          accessoryEntities: List<WizAccessoryEntity>): List<AccessoryListItem>{
        // no rooms or no accessories: empty list
        if(roomEntities.isNullOrEmpty() || accessoryEntities.isNullOrEmpty()){
            return emptyList()
        }
        val listItems = ArrayList<AccessoryListItem>()
        roomEntities.sortedWith(RoomSortComparator()).forEach { room ->
            listItems.add(room.toAccessoryListItem())
            listItems.addAll(accessoryEntities.asSequence()
                    .filter(AccessoryRoomFilter(room))
                    .map { a -> a.toAccessoryListItem() }
                    .sortedWith(compareBy({ it.itemName?.toLowerCase() }))
                    .toList())
            // divider after each room
            listItems.add(AccessoryListItem().apply {
                itemType = 3
            })
        }
        return listItems
    }

    private fun WizRoomEntity.toAccessoryListItem() : AccessoryListItem{
        return AccessoryListItem().apply {
            // room header
            this.itemType = 1
            // Header rows leave accessoryId at its default, and only roomId links them to the
            // room.
            this.roomId = this@toAccessoryListItem.id
            this.iconRes = this@toAccessoryListItem.iconResId
            this.itemName = this@toAccessoryListItem.name
        }
    }

    private fun WizAccessoryEntity.toAccessoryListItem() : AccessoryListItem{
        return AccessoryListItem().apply {
            // accessory row
            this.itemType = 2
            this.accessoryId = this@toAccessoryListItem.id
            this.roomId = this@toAccessoryListItem.roomId
            this.iconRes = this@toAccessoryListItem.iconResId
            this.itemName = this@toAccessoryListItem.name
        }
    }
}
