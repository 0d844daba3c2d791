/*
 * Stand-in for Room's RxJava2 artifact (androidx.room:room-rxjava2), which no registry here
 * serves. Room's compiler looks for this class before it accepts DAO methods that return
 * Completable, Maybe or Single; the code it then generates builds them with RxJava's own
 * fromCallable and uses none of this class's members, so the class is empty.
 */
package androidx.room;

public class RxRoom
{
}
