// Stand-in for io.realm.RealmObject: Realm has no build that runs on a plain JVM, so this
// in-memory replacement stands in for the Realm library's base class of model objects.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
