package com.torvatec.android.library.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * Keeps a stack of child activity ids in mIdList, one entry per startChildActivity call; the same
 * id may appear more than once, and the last entry is the child currently shown.
 */
public class DiotaTabGroupActivity extends DiotaActivityGroup  {

  private ArrayList<String> mIdList;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The if applies to the assignment on the next line, so an existing list is kept.
    if (mIdList == null)

    mIdList = new ArrayList<String>();
  }

  /**
   * For an Activity Tab, pops the finished child Activity and shows the
   * previous one.<br>
   *
   * <b>1st: If only one Activity is left, the group itself is finished</b>;<br>
   * <b>2nd: Otherwise, if the Id of the last Activity is unique in the list,
   * it is destroyed in the LocalActivityManager</b>;<br>
   * <b>3rd: The last Id is removed and the Activity now on top of mIdList is
   * displayed in the current tab.</b>
   *
   * @param finishedChild
   *          - the child Activity that is finishing
   */
  @Override
  public void finishFromChild (Activity finishedChild) {

    String startActivityId;
    boolean shouldDestroy;
    int noOfIds;
    LocalActivityManager localActivityManager = getLocalActivityManager();

    // Index of the top entry; with a single entry it is 0 and the group finishes.
    int topIndex = mIdList.size() - 1;

    // check that activity finishing is not the First
    if (topIndex < 1) {

      // only one activity left: finish the group itself
      finish();

    } else {

      // check to see if the Id at topIndex
      // is unique; if it is unique then it needs destroying
      noOfIds = 0;

      // count the occurrences of the Id in mIdList
      for (int i =0; i < mIdList.size(); i++) {
        // Counts how often the top id appears; for the list [a, b, a] with top a the count is 2,
        // so a's activity is kept alive.
        if (mIdList.get(i).compareTo(mIdList.get(topIndex)) == 0)
          noOfIds += 1;
      }

      // if the noOfIds was 1 then the Id at topIndex
      // is unique and has to be destroyed
      shouldDestroy = (noOfIds == 1);

      // now that the id has been used to check if the Id at topIndex
      // is unique you can remove this Id from the list
      if (shouldDestroy) {
        // Destroy must use the id before it is removed from the list.
        destroy(mIdList.get(topIndex));
      }
      mIdList.remove(topIndex);

      // remark: topIndex is now out of range of the mIdList array

      // get the id of the Activity that should be displayed - this is the id on top of the list
      startActivityId = mIdList.get(topIndex - 1);

      // get intent the intent and start activity
      Intent activityIntent = localActivityManager.getActivity(startActivityId)
                                      .getIntent();
      // Restarting under the same id with its own stored intent brings the existing activity's
      // window back.
      Window newWindow = localActivityManager.startActivity(startActivityId,
                                          activityIntent);

      setContentView(newWindow.getDecorView());
    }
  }

  /**
   * Destroys an activity on the LocalActivityManager and removes its
   * records from the manager's internal collections via reflection.
   *
   * @param id
   *          - Id of the activity to destroy
   * @return false if there is no LocalActivityManager, true otherwise
   */
  public boolean destroy(String id) {

    LocalActivityManager localActivityManager;

    localActivityManager = getLocalActivityManager();
    // Returns false without doing anything when there is no manager.
    if (localActivityManager == null)
      return false;

    // destroyActivity alone leaves the record registered under the id, so a later start with that
    // id would reuse it; the reflection below also removes it from the manager's map and array.
    localActivityManager.destroyActivity(id, false);

    try {
      Field mActivitiesField = LocalActivityManager.class
          .getDeclaredField("mActivities");

      if (mActivitiesField != null) {
        mActivitiesField.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Object> mActivities = (Map<String, Object>) mActivitiesField
            .get(localActivityManager);

        if (mActivities != null) {
          mActivities.remove(id);
        }

        Field mActivityArrayField = LocalActivityManager.class
            .getDeclaredField("mActivityArray");
        if (mActivityArrayField != null) {
          mActivityArrayField.setAccessible(true);
          @SuppressWarnings("unchecked")
          ArrayList<Object> mActivityArray = (ArrayList<Object>) mActivityArrayField
              .get(localActivityManager);

          if (mActivityArray != null) {
            // Removing inside the for-each is followed at once by break, which avoids a
            // ConcurrentModificationException.
            for (Object record : mActivityArray) {

              Field idField = record.getClass()
                  .getDeclaredField("id");
              if (idField != null) {
                idField.setAccessible(true);
                String _id = (String) idField.get(record);
                if (id.equals(_id)) {
                  mActivityArray.remove(record);
                  break;
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return true;
  }

  /**
   * Starts a new Activity with the given Id in the LocalActivityManager of
   * this TabGroupActivity and shows its window.
   *
   * @param Id
   *          - Id of activity
   * @param intent
   *          - Intent describing new Activity to start and including any
   *          extras which to pass on to that activity.
   *
   *          <b>Remark:</b> FLAG_ACTIVITY_CLEAR_TOP is added to the Intent
   *          before it is started.
   */
  public void startChildActivity(String Id, Intent intent) {

    // Start the child activity through the LocalActivityManager under the
    // given Id, then show its window in this activity group.
    Window window = getLocalActivityManager().startActivity(Id,
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

    // The id is pushed only when the window came back non-null, so mIdList only lists children
    // that were shown.
    if (window != null) {
      mIdList.add(Id);
      setContentView(window.getDecorView());
    }

  }

  /**
   * <p>
   * When the user clicks the android hardware back button finish the
   * currently active tab.
   * </p>
   */
  @Override
  public void onBackPressed() {
    // get the Id of the top of stack.
    int length = mIdList.size();
    // With more than one child, finishing the top child goes through finishFromChild, which pops
    // the stack; with one child or none, the group itself finishes.
    if (length > 1) {
      Activity current = getLocalActivityManager().getActivity(
          mIdList.get(length - 1));

      // call finish on top of stack to remove Activity from stack.
      current.finish();
      // should now show the next Activity in stack.
    } else {
      finish();
    }
    return;
  }

  /**
   * <p>
   * When creating the menu allow the current open activity to add its own
   * menu options.
   * </p>
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // get the Id of the top of stack.
    int length = mIdList.size();
    // With an empty stack no menu is shown; otherwise the top child builds the menu.
    if (length > 0) {
      Activity current = getLocalActivityManager().getActivity(
          mIdList.get(length - 1));

      // let the top of stack create the menu.
      return current.onCreateOptionsMenu(menu);
    } else
      return false;
  }

  /**
   * <p>
   * Allow the current open activity to perform actions before displaying
   * the menu.
   * </p>
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // get the Id of the top of stack.
    int length = mIdList.size();
    // Returns false when the stack is empty, so the menu is not shown.
    if (length > 0) {
      Activity current = getLocalActivityManager().getActivity(
          mIdList.get(length - 1));

      // let the top of stack prepare the menu.
      return current.onPrepareOptionsMenu(menu);
    } else {
      return false;
    }
  }

  /**
   * <p>
   * When a menu option is selected allow the current open
   * activity to deal with the event.
   * </p>
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // get the Id of the top of stack.
    int length = mIdList.size();
    // When the stack is empty the selection is reported as not handled.
    if (length > 0) {
      Activity current = getLocalActivityManager().getActivity(
          mIdList.get(length - 1));

      // let the top of stack handle the selected item.
      return current.onOptionsItemSelected(item);
    } else {
      return false;
    }
  }

}
