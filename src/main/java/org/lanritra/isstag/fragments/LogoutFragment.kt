/*
 * Logs the user out as soon as its view is created. It empties both local databases on a
 * background IO coroutine, then starts StartActivity with flags that replace the current task. If
 * the fragment has no context, nothing is cleared and it only goes back.
 */
package org.lanritra.isstag.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lanritra.isstag.R
import org.lanritra.isstag.activity.StartActivity
import org.lanritra.isstag.data.database.getStagDatabase
import org.lanritra.isstag.data.database.getStagUserDatabase
import timber.log.Timber

class LogoutFragment : Fragment() {
   
   
   override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View? {
      return inflater.inflate(R.layout.fragment_logout, container, false)
   }
   
   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      
      val stagDatabase = this.context?.let { getStagDatabase(it) }
      val userDatabase = this.context?.let { getStagUserDatabase(it) }
      
      // Both values are null only when the fragment has no context, since each let is skipped on a
      // null context.
      if (stagDatabase != null && userDatabase != null){
         Timber.i("Cleaning all tables...")
         // launch returns at once, so the lines below run without waiting for the tables to be
         // cleared.
         CoroutineScope(Dispatchers.IO).launch {
            stagDatabase.clearAllTables()
            userDatabase.clearAllTables()
         }
         
         Timber.i("Tables cleaned, starting StartActivity")
         val startActivity = Intent(context, StartActivity::class.java)
         // CLEAR_TOP removes activities above an existing StartActivity, and NEW_TASK lets the
         // intent start in a fresh task.
         startActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
         Intent.FLAG_ACTIVITY_NO_ANIMATION or
         Intent.FLAG_ACTIVITY_NEW_TASK
         startActivity(startActivity)
      } else {
         this.activity?.onBackPressed()
      }
   }
}
