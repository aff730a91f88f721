package org.lanritra.isstag.widget.rvs

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * [RemoteViewsService] for the app's timetable widget.
 *
 * The [RemoteViewsService.RemoteViewsFactory] it returns creates the remote views shown in the
 * widget's collection.
 *
 * @see TimetableRemoteViewsFactory
 */
class TimetableRemoteViewsService : RemoteViewsService() {
  /**
   * The intent is ignored, so every widget collection gets a factory built the same way from the
   * application context rather than this service.
   */
  override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
      TimetableRemoteViewsFactory(applicationContext)
}
