/*
 * Queues image downloads through the offline-mode task runner and, once a file arrives, wakes the
 * matching LiveDownloadableImage so its observers see the image. The single shared instance comes
 * from getInstance, map links image URLs to live images, and download does nothing while
 * OfflineModeManager.instance is null.
 */
package ru.jalvitia.konvent.manager;

import java.util.HashMap;

import ru.jalvitia.konvent.db.model.DownloadableFile;
import ru.jalvitia.konvent.offline.DelayedTask;
import ru.jalvitia.konvent.offline.DelayedTasksRunner;
import ru.jalvitia.konvent.offline.DownloadFileTask;
import ru.jalvitia.konvent.offline.OfflineModeManager;

public final class LiveImages {

	public static volatile LiveImages instance;

	public HashMap<String, LiveDownloadableImage> map = new HashMap<>();

	/**
	 * Double-checked locking reads the volatile field once into a local, then checks it again
	 * under the class lock so that only one instance is created.
	 */
	public static LiveImages getInstance() {
		LiveImages localInstance = instance;
		if (localInstance == null) {
			synchronized (LiveImages.class) {
				localInstance = instance;
				if (localInstance == null) {
					instance = localInstance = new LiveImages();
				}
			}
		}
		return localInstance;
	}

	public void download(DownloadableFile downloadableFile, boolean ignoreExisting) {
		// When the download completes, re-posting the live image's current value notifies its
		// observers; a file with no URL or no registered live image is ignored.
		DownloadFileTask task = new DownloadFileTask(downloadableFile, (request, file) -> {
			String imageUrl = file.getImageUrl();
			if (imageUrl != null) {
				LiveDownloadableImage liveDownloadableImage = map.get(imageUrl);
				if (liveDownloadableImage != null) {
					liveDownloadableImage.postValue(liveDownloadableImage.image);
				}
			}
		});

		OfflineModeManager offlineModeManager = OfflineModeManager.instance;
		if (offlineModeManager != null) {
			DelayedTasksRunner tasksRunner = offlineModeManager.tasksRunner;
			// skip files that are already queued
			boolean alreadyQueued = false;
			// Locks the runner while scanning allTasks and relies on DelayedTask.equals to find a
			// duplicate.
			synchronized (tasksRunner) {
				for (DelayedTask delayedTask : tasksRunner.allTasks) {
					if (delayedTask.equals(task)) {
						alreadyQueued = true;
						break;
					}
				}
			}
			if (!alreadyQueued) {
				// The modulo keeps num inside urls: three URLs give 1 and one URL gives 0, and the
				// length check avoids a division by zero when there are none.
				task.num = ignoreExisting && task.urls.length != 0 ? 1 % task.urls.length : 0;
				offlineModeManager.add(task);
			}
		}
	}

	public void downloadIfNotExists(DownloadableFile downloadableFile, boolean ignoreExisting) {
		if (downloadableFile != null && downloadableFile.getImageFile() != null) {
			if (!downloadableFile.getImageFile().exists()) {
				download(downloadableFile, ignoreExisting);
			}
		}
	}

}
