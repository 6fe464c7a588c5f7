/*
 * A list of UserFeatureValue objects with two indexes: entries bucketed by user id, and a nested
 * map from user id to feature value id to the first matching entry. add updates both, addAll
 * rebuilds them through organize, and clear empties them. The query methods read only the indexes,
 * so entries added through other list methods stay invisible to them until organize runs.
 */
package com.valtavo.mobmarket.models.lists;

import com.valtavo.mobmarket.models.UserFeatureValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ListUserFeatureValue extends ArrayList<UserFeatureValue> {
    /**
     * Every entry lands in its user's bucket in list order, duplicates included.
     */
    HashMap<Integer, ArrayList<UserFeatureValue>> userFeatureValueMappedByUserId = new HashMap<>();
    /**
     * Inner maps are created per user on first sight; for a repeated (user, feature value id) pair
     * the first entry is kept.
     */
    HashMap<Integer, HashMap<Integer, UserFeatureValue>> userFeatureValueMappedByUserIdAndFeatureId = new HashMap<>();

    /**
     * Clears both indexes before the pass so a rebuild does not append each entry twice.
     */
    public void organize() {
        userFeatureValueMappedByUserId.clear();
        userFeatureValueMappedByUserIdAndFeatureId.clear();
        for( int i = 0; i < this.size(); i++ ) {
            UserFeatureValue userFeatureValue = this.get( i );
            int keyUserId = userFeatureValue.getUserId();

            int keyFeatureValueId = userFeatureValue.getFeatureValueId();

            if ( userFeatureValueMappedByUserId.get( keyUserId ) == null ) {
                userFeatureValueMappedByUserId.put( keyUserId, new ArrayList<UserFeatureValue>() );
            }

            userFeatureValueMappedByUserId.get( keyUserId ).add(userFeatureValue );

            // Creamos el mapping por usuario y featurevalue

            if ( userFeatureValueMappedByUserIdAndFeatureId.get( keyUserId ) == null ) {
                userFeatureValueMappedByUserIdAndFeatureId.put( keyUserId, new HashMap<Integer, UserFeatureValue>() );
            }

            if ( userFeatureValueMappedByUserIdAndFeatureId.get( keyUserId ).get( keyFeatureValueId ) == null ) {
                userFeatureValueMappedByUserIdAndFeatureId.get(keyUserId ).put( keyFeatureValueId, userFeatureValue );
            }

        }
    }

    /**
     * Applies the same bucket and first-wins rules as organize, so one add leaves the indexes as a
     * full rebuild would.
     */
    public boolean add(UserFeatureValue userFeatureValue) {

        int keyUserId = userFeatureValue.getUserId();
        int keyFeatureValueId = userFeatureValue.getFeatureValueId();

        if (userFeatureValueMappedByUserId.get(keyUserId) == null) {
            userFeatureValueMappedByUserId.put(keyUserId, new ArrayList<UserFeatureValue>());
        }

        userFeatureValueMappedByUserId.get(keyUserId).add(userFeatureValue);

        // Creamos el mapping por usuario y featurevalue

        if ( userFeatureValueMappedByUserIdAndFeatureId.get( keyUserId ) == null ) {
            userFeatureValueMappedByUserIdAndFeatureId.put( keyUserId, new HashMap<Integer, UserFeatureValue>() );
            }

            if ( userFeatureValueMappedByUserIdAndFeatureId.get( keyUserId ).get( keyFeatureValueId ) == null ) {
                userFeatureValueMappedByUserIdAndFeatureId.get( keyUserId ).put( keyFeatureValueId, userFeatureValue );
            }

            return super.add(userFeatureValue);
        }

    public boolean addAll(Collection<? extends UserFeatureValue> collection) {
        boolean response = super.addAll(collection);

        organize();

        return response;
    }

    public void clear() {
        userFeatureValueMappedByUserId.clear();
        userFeatureValueMappedByUserIdAndFeatureId.clear();

        super.clear();
    }

    public ArrayList<UserFeatureValue> getListByUser(int userId) {
        return userFeatureValueMappedByUserId.get( userId ) != null ? userFeatureValueMappedByUserId.get( userId ) : new ArrayList<UserFeatureValue>() ;
    }

    /**
     * The featureId argument is matched against getFeatureValueId, since that value is the inner
     * map key.
     */
    public boolean existUserFeatureValueInListByUser( int userId, int featureId ){
        return( userFeatureValueMappedByUserIdAndFeatureId.get( userId ) != null ? ( userFeatureValueMappedByUserIdAndFeatureId.get( userId ).get( featureId ) != null) : false );
    }

    public UserFeatureValue getUserFeatureValueByUserAndFeature( int userId, int featureId ){
        return( userFeatureValueMappedByUserIdAndFeatureId.get( userId ) != null ? ( userFeatureValueMappedByUserIdAndFeatureId.get( userId ).get( featureId ) != null ? userFeatureValueMappedByUserIdAndFeatureId.get( userId ).get( featureId ) : null ) : null );
    }

    /**
     * Returns false both when the pair is absent and when the indexed entry is inactive, so
     * callers cannot tell the two cases apart from this result.
     */
    public boolean userFeatureValueIsActivated( int userId, int featureId ){
        return( userFeatureValueMappedByUserIdAndFeatureId.get( userId ) != null ? ( userFeatureValueMappedByUserIdAndFeatureId.get( userId ).get( featureId ) != null ? userFeatureValueMappedByUserIdAndFeatureId.get( userId ).get( featureId ).isActive() : false ) : false );
    }

    /**
     * Filters the user's bucket, keeping entries whose feature value id matches none of
     * featureIds; e.g. bucket ids 4,6,9 with featureIds {6} give [4,9].
     */
    public ArrayList<UserFeatureValue> getUserFeatureValuesByUserNotInFeaturesIds( int userId, int[] featureIds ) {

        ArrayList<UserFeatureValue> listUserFeatureValuesNotInIds = new ArrayList<>();

        boolean inFeaturesIds = false;
        ArrayList<UserFeatureValue> listUserFeatureValues = this.userFeatureValueMappedByUserId.get( userId );

        // An absent or empty bucket returns a new empty list; an empty featureIds array returns
        // the user's stored bucket itself rather than a filtered list.
        if( (listUserFeatureValues == null) || ( listUserFeatureValues.size() == 0 ) ){
            listUserFeatureValues = new ArrayList<>();
        } else if( featureIds.length != 0 ) {
            for ( UserFeatureValue userFeatureValue : listUserFeatureValues ) {
                for ( int featureId : featureIds ) {

                    if ( userFeatureValue.getFeatureValueId() == featureId ) {
                        inFeaturesIds = true;
                    }

                }

                if ( !inFeaturesIds ) {
                    listUserFeatureValuesNotInIds.add( userFeatureValue );
                }

                // Reset here so one entry's match does not carry over to the next entry.
                inFeaturesIds = false;

            }

            listUserFeatureValues = listUserFeatureValuesNotInIds;
        }
        return listUserFeatureValues;

    }

    /**
     * The (user, feature) pair must be indexed, or the chained get throws NullPointerException; a
     * stored updatedAt of 0 makes the result false, otherwise the stored value must be at least
     * the given one.
     */
    public boolean userFeatureValueInListByUserIsUpdated(int userId, int featureId, int updatedAt ){
        return (userFeatureValueMappedByUserIdAndFeatureId.get( userId ).get( featureId ).getUpdatedAt() != 0) && ( userFeatureValueMappedByUserIdAndFeatureId.get( userId ).get( featureId ).getUpdatedAt() >= updatedAt );
    }

    /**
     * Collects the feature value ids of the user's entries in bucket order, duplicates included;
     * an unknown user or empty bucket gives an empty array.
     */
    public int[] getListFeatureIdsByUser( int userId ){
        ArrayList<UserFeatureValue> listUserFeatureValues = userFeatureValueMappedByUserId.get( userId );

        int[] listIds;

        if( listUserFeatureValues == null || listUserFeatureValues.size() == 0 ){
            listIds = new int[0];
        } else {
            listIds = new int[listUserFeatureValues.size()];

            for (int i = 0; i < listUserFeatureValues.size(); i++) {
                listIds[i] = listUserFeatureValues.get(i).getFeatureValueId();
            }
        }

        return listIds;
    }
}
