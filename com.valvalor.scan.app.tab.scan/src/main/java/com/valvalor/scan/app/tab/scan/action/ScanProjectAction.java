/*
 * Static helpers that manage a scan project's pages. A page is a linked file in the page folder,
 * paired by file name with a linked thumbnail in the thumbnail folder, and the thumbnail holds the
 * page's 1-based order as an Integer session property under POSITION. Adding, deleting and moving
 * pages renumber the other thumbnails to make room or close gaps, then touch the moved file to
 * fire a change event. Image adjustments work in order: write an ImageMagick result to a temp
 * file, replace the page contents with KEEP_HISTORY, refresh or transform the thumbnail, and
 * append both files to a caller-supplied list. That list is kept in the PageSourceProvider:
 * rollback restores each file from its latest history state, clearRollback drops the history, and
 * both then reset the list.
 */
package com.valvalor.scan.app.tab.scan.action;

import com.valvalor.generic.tools.image.action.ImageMagickUtils;
import com.valvalor.scan.app.model.project.ScanProjectFactory;
import com.valvalor.scan.app.tab.scan.Activator;
import com.valvalor.scan.app.tab.scan.provider.PageSourceProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFileState;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.ui.services.ISourceProviderService;

/**
 * Holds no state of its own: order lives in thumbnail session properties, and the undo list lives
 * in the PageSourceProvider found through the source provider service.
 */
public class ScanProjectAction {

	/**
	 * Cle utilisee pour stocker la position du thumbnail
	 */
	public static final QualifiedName POSITION = new QualifiedName("position", Platform.getNL());
	
	/**
	 * Methode de recuperation du fichier de la page
	 * @param thumbnailFile
	 * @return
	 */
	public static File getPageFile(IFile thumbnailFile){
		// A page is found by the thumbnail's file name, because createPage gives both files the
		// same name. It returns null when no member of that name exists, and also when getting the
		// location fails, which is logged.
		String name = thumbnailFile.getName();
		
		IFolder pageFolder = ScanProjectFactory.getPageFolder();
		
		IFile pageFile = (IFile)pageFolder.findMember(name);
		if(pageFile != null && pageFile.exists()){
			try{
				return pageFile.getLocation().toFile();
			}catch(Exception e){
				Activator.log(IStatus.WARNING, "Unable to get file location", e);
			}
		}
		
		return null;
	}
	
	/**
	 * Methode pour supprimer les fichiers en sauvegarde
	 * @param sourceProviderService
	 */
	public static void clearRollback(ISourceProviderService sourceProviderService){
		if(sourceProviderService == null){
			return;
		}
		
		// The rollback, registerRollback and clearRollback methods all look up the provider under
		// this same variable id. A missing service or provider makes each of them a silent no-op.
		PageSourceProvider pageSourceProvider = (PageSourceProvider)sourceProviderService.getSourceProvider("com.valvalor.scan.app.tab.scan.variable.page.rollback");
		if(pageSourceProvider == null){
			return;
		}
		
		List<IFile> rollbackList = pageSourceProvider.getRollback();
		if(rollbackList == null || rollbackList.isEmpty()){
			return;
		}
		
		for(IFile file: rollbackList){
			try{
				// Discarding the local history means a later rollback finds no earlier state for
				// this file and skips it. A failure is logged per file and does not stop the loop.
				file.clearHistory(null);
			}catch(CoreException e){
				Activator.log(IStatus.WARNING, "Unable to clear history", e);
			}
		}
		
		// A fresh empty list replaces the old one, so the next rollback sees nothing to undo.
		pageSourceProvider.setRollback(new ArrayList<IFile>());
	}

	/**
	 * Methode pour enregistrer les fichiers en sauvegarde
	 * @param sourceProviderService
	 * @param rollbackList
	 */
	public static void registerRollback(ISourceProviderService sourceProviderService, List<IFile> rollbackList){
		if(sourceProviderService == null || rollbackList == null){
			return;
		}
		
		PageSourceProvider pageSourceProvider = (PageSourceProvider)sourceProviderService.getSourceProvider("com.valvalor.scan.app.tab.scan.variable.page.rollback");
		if(pageSourceProvider == null){
			return;
		}
		
		// Stores the list the adjust methods filled, so rollback and clearRollback can read it
		// back later through getRollback. A null service or null list leaves the provider
		// unchanged.
		pageSourceProvider.setRollback(rollbackList);
	}
	
	/**
	 * Methode pour restaurer les fichiers en sauvegarde
	 * @param sourceProviderService
	 */
	public static void rollback(ISourceProviderService sourceProviderService){
		if(sourceProviderService == null){
			return;
		}
		
		PageSourceProvider pageSourceProvider = (PageSourceProvider)sourceProviderService.getSourceProvider("com.valvalor.scan.app.tab.scan.variable.page.rollback");
		if(pageSourceProvider == null){
			return;
		}
		
		List<IFile> rollbackList = pageSourceProvider.getRollback();
		if(rollbackList == null || rollbackList.isEmpty()){
			return;
		}
		
		for(IFile file: rollbackList){
			try{
				// Eclipse returns file history with the most recent state first. history[0] is
				// therefore the content saved by the last KEEP_HISTORY write in the adjust
				// methods, which is the state before that adjustment.
				IFileState[] history = file.getHistory(null);
				if(history != null && history.length > 0){
					IFileState previousFile = history[0];
					// A history entry whose stored content no longer exists is skipped, and the
					// file keeps its current content.
					if(!previousFile.exists()){
						continue;
					}
				
					// IResource.NONE writes the old content back without adding the current
					// content to history. Refreshing the whole resource tree afterwards brings the
					// workspace in step with the disk.
					file.setContents(previousFile, IResource.NONE, null);
					file.refreshLocal(IResource.DEPTH_INFINITE, null);
					
					// Clearing after a restore means a file listed twice is restored only once.
					// For example, a page adjusted twice is in the list twice; the first entry
					// returns it to its state before the latest adjustment, and the second entry
					// finds no history and does nothing.
					file.clearHistory(null);
				}
			}catch(CoreException e){
				Activator.log(IStatus.WARNING, "Unable to restore history", e);
			}
		}
		
		// The list is reset even if some restores failed; those failures were only logged.
		pageSourceProvider.setRollback(new ArrayList<IFile>());
	}
	
	/**
	 * Methode de creation de la page et du thumbnail
	 * @param pageFile
	 * @param position
	 */
	private static void createPage(File pageFile, int position){
		IFolder pageFolder = ScanProjectFactory.getPageFolder();
		IFolder thumbnailFolder = ScanProjectFactory.getThumbnailFolder();
		
		// The thumbnail gets the page's exact file name inside the thumbnail folder's location.
		// This shared name is the only link that getPageFile, deletePage and the adjust methods
		// use to pair the two files.
		File thumbnailFile = new File(thumbnailFolder.getLocation().toFile(), pageFile.getName());
		// ImageMagick writes a scaled copy with the value 60 passed as its size argument. If it
		// reports failure, the full page image is copied instead, so the thumbnail folder always
		// receives a file unless the copy also fails.
		boolean thumbnailCreated = ImageMagickUtils.imageMagickThumbnailScan(pageFile, 60, thumbnailFile);
		if(!thumbnailCreated){
			try{
				FileUtils.copyFile(pageFile, thumbnailFile);
			}catch(IOException e){
				Activator.log(IStatus.WARNING, "Unable to create thumbnail at position " + position, e);
				// Returning here means neither the thumbnail nor the page gets linked into the
				// project, so a failed copy adds nothing.
				return;
			}
		}
		
		IFile thumbnail = null;
		try{
			thumbnail = thumbnailFolder.getFile(thumbnailFile.getName());
			// The workspace file is created as a link to the disk file just written. If linking
			// fails, the handle is not null but exists() is false, so no position is set below.
			thumbnail.createLink(new Path(thumbnailFile.getAbsolutePath()), 0, null);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to add thumbnail at position " + position, e);
		}
		
		if(thumbnail != null && thumbnail.exists()){
			try{
				// The position is attached only to a thumbnail that really exists, because session
				// properties can be set only on existing resources.
				thumbnail.setSessionProperty(POSITION, new Integer(position));
			}catch(CoreException e){
				Activator.log(IStatus.WARNING, "Unable to set position " + position, e);
			}
		}
		
		IFile page = pageFolder.getFile(pageFile.getName());
		try{
			// The page link points at the caller's file where it already is on disk, and nothing
			// is copied. It is attempted even when the thumbnail link or its position failed.
			page.createLink(new Path(pageFile.getAbsolutePath()), 0, null);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to add page at position " + position, e);
		}
	}
	
	/**
	 * Methode d'ajout de la page au projet
	 * @param pageFile
	 */
	public static void addPage(File pageFile){
		try{
			// Files are counted before the new page is linked, so the new page goes last. For
			// example, 3 pages already linked gives position 4. A failure to list the folder
			// aborts the add without creating anything.
			int position = ScanProjectFactory.getPageFolder().members(IResource.FILE).length + 1;
			
			createPage(pageFile, position);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to add page", e);
		}		
	}
	
	/**
	 * Methode d'ajout de la page au projet a une position
	 * @param pageFile
	 * @param position
	 */
	public static void addPage(File pageFile, Integer position){
		IFolder thumbnailFolder = ScanProjectFactory.getThumbnailFolder();
		
		IResource[] elements = (IResource[])null;
		try{
			elements = thumbnailFolder.members(IResource.FILE);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to get thumbnails", e);
		}
		
		if(elements != null){
			// Every thumbnail at or after the target position moves down by one to make room. For
			// example, inserting at 2 among positions 1, 2, 3 turns them into 1, 3, 4, and the new
			// page then takes 2. position must not be null once there are thumbnails to compare.
			for(IResource element: elements){
				Integer elementPosition = null;
				try{
					elementPosition = (Integer)element.getSessionProperty(POSITION);
				}catch(CoreException e){
					Activator.log(IStatus.WARNING, "Unable to get thumbnail position " + element.getName(), e);
				}
				
				if(elementPosition != null && position.compareTo(elementPosition) <= 0){
					try{
						element.setSessionProperty(POSITION, new Integer(elementPosition.intValue() + 1));
					}catch(CoreException e){
						Activator.log(IStatus.WARNING, "Unable to update thumbnail position " + element.getName(), e);
					}
				}
			}
		}
		
		// The new page is created even if listing the thumbnails failed and nothing was shifted.
		createPage(pageFile, position);
	}
	
	/**
	 * Methode de suppression de la page
	 * @param thumbnailFile
	 */
	public static void deletePage(IFile thumbnailFile){
		String name = thumbnailFile.getName();
		IFolder pageFolder = ScanProjectFactory.getPageFolder();
		IFolder thumbnailFolder = ScanProjectFactory.getThumbnailFolder();
		
		if(thumbnailFile.exists()){
			Integer position = null;
			try{
				// The position must be read before the delete, because deleting the resource
				// discards its session properties.
				position = (Integer)thumbnailFile.getSessionProperty(POSITION);
			}catch(CoreException e){
				Activator.log(IStatus.WARNING, "Unable to get thumbnail position " + name, e);
			}
			
			try{
				thumbnailFile.delete(true, null);
			}catch(CoreException e){
				Activator.log(IStatus.WARNING, "Unable to delete thumbnail " + name, e);
			}
			
			IResource[] elements = (IResource[])null;
			try{
				// The listing is taken after the delete, so the removed thumbnail is not part of
				// the renumbering.
				elements = thumbnailFolder.members(IResource.FILE);
			}catch(CoreException e){
				Activator.log(IStatus.WARNING, "Unable to get thumbnails", e);
			}
			
			if(position != null && elements != null){
				for(IResource element: elements){
					Integer elementPosition = null;
					try{
						elementPosition = (Integer)element.getSessionProperty(POSITION);
					}catch(CoreException e){
						Activator.log(IStatus.WARNING, "Unable to get thumbnail position " + element.getName(), e);
					}
					
					// Only thumbnails after the removed one shift up, which closes the gap. For
					// example, deleting position 2 from 1, 2, 3, 4 leaves 1, 3, 4, which become 1,
					// 2, 3. With no known position nothing is renumbered.
					if(elementPosition != null && position.compareTo(elementPosition) < 0){
						try{
							element.setSessionProperty(POSITION, new Integer(elementPosition.intValue() - 1));
						}catch(CoreException e){
							Activator.log(IStatus.WARNING, "Unable to update thumbnail position " + element.getName(), e);
						}
					}
				}
			}
		}
		
		// The page is deleted by name even when the thumbnail did not exist or its deletion
		// failed.
		IFile pageFile = (IFile)pageFolder.findMember(name);
		if(pageFile != null && pageFile.exists()){
			try{
				pageFile.delete(true, null);
			}catch(CoreException e){
				Activator.log(IStatus.WARNING, "Unable to delete page " + name, e);
			}
		}
	}

	/**
	 * Methode pour monter d'une position la page
	 * @param thumbnailFile
	 */
	public static void moveUpPage(IFile thumbnailFile){
		String name = thumbnailFile.getName();
		IFolder thumbnailFolder = ScanProjectFactory.getThumbnailFolder();
		
		if(!thumbnailFile.exists()){
			return;
		}
		
		Integer position = null;
		try{
			position = (Integer)thumbnailFile.getSessionProperty(POSITION);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to get thumbnail position " + name, e);
			return;
		}
		
		if(position == null){
			return;
		}
		
		// Position 1 is the top, so a page already there is left as it is.
		if(position.intValue() > 1){
			IResource[] elements = (IResource[])null;
			try{
				elements = thumbnailFolder.members(IResource.FILE);
			}catch(CoreException e){
				Activator.log(IStatus.WARNING, "Unable to get thumbnails", e);
			}
			
			if(elements != null){
				for(IResource element: elements){
					Integer elementPosition = null;
					try{
						elementPosition = (Integer)element.getSessionProperty(POSITION);
					}catch(CoreException e){
						Activator.log(IStatus.WARNING, "Unable to get thumbnail position " + element.getName(), e);
					}
					
					// The neighbour one place above takes the moved page's position. For example,
					// moving 3 up: the thumbnail at 2 becomes 3, then the moved file becomes 2
					// below. The moved file itself never matches this test, because position+1
					// never equals position.
					if(elementPosition != null && elementPosition.intValue()+1 == position.intValue()){
						try{
							element.setSessionProperty(POSITION, new Integer(elementPosition.intValue() + 1));
						}catch(CoreException e){
							Activator.log(IStatus.WARNING, "Unable to update thumbnail position " + element.getName(), e);
						}
					}
				}
			}
			
			try{
				// This assignment comes after the loop, so the loop's match on position-1 never
				// sees the new value.
				thumbnailFile.setSessionProperty(POSITION, new Integer(position.intValue()-1));
			}catch(CoreException e){
				Activator.log(IStatus.WARNING, "Unable to update thumbnail position " + name, e);
			}
			
			try{
				// Touching updates the modification stamp and fires a resource change event, so
				// listeners redraw the new order.
				thumbnailFile.touch(null);
			}catch(CoreException e){
				Activator.log(IStatus.WARNING, "Unable to notify change " + name, e);
			}
		}
	}
	
	/**
	 * Methode pour descendre d'une position la page
	 * @param thumbnailFile
	 */
	public static void moveDownPage(IFile thumbnailFile){
		String name = thumbnailFile.getName();
		IFolder thumbnailFolder = ScanProjectFactory.getThumbnailFolder();
		
		if(!thumbnailFile.exists()){
			return;
		}
		
		Integer position = null;
		try{
			position = (Integer)thumbnailFile.getSessionProperty(POSITION);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to get thumbnail position " + name, e);
			return;
		}
		
		IResource[] elements = (IResource[])null;
		try{
			elements = thumbnailFolder.members(IResource.FILE);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to get thumbnails", e);
			return;
		}
		
		// The last position is taken to equal the number of thumbnail files. For example, with 4
		// thumbnails, a page at 4 stays put while a page at 3 may move. A missing position or a
		// failed listing means no move.
		if(elements != null && position != null && position.intValue() < elements.length){
			for(IResource element: elements){
				Integer elementPosition = null;
				try{
					elementPosition = (Integer)element.getSessionProperty(POSITION);
				}catch(CoreException e){
					Activator.log(IStatus.WARNING, "Unable to get thumbnail position " + element.getName(), e);
				}
				
				// The neighbour one place below takes the moved page's position. For example,
				// moving 2 down: the thumbnail at 3 becomes 2, then the moved file becomes 3.
				if(elementPosition != null && elementPosition.intValue()-1 == position.intValue()){
					try{
						element.setSessionProperty(POSITION, new Integer(elementPosition.intValue() - 1));
					}catch(CoreException e){
						Activator.log(IStatus.WARNING, "Unable to update thumbnail position " + element.getName(), e);
					}
				}
			}
			
			try{
				thumbnailFile.setSessionProperty(POSITION, new Integer(position.intValue()+1));
			}catch(CoreException e){
				Activator.log(IStatus.WARNING, "Unable to update thumbnail position " + name, e);
			}
			
			try{
				thumbnailFile.touch(null);
			}catch(CoreException e){
				Activator.log(IStatus.WARNING, "Unable to notify change " + name, e);
			}
		}
	}
	
	/**
	 * Methode pour deplacer la page a une position
	 * @param file
	 * @param position
	 */
	public static void movePage(IFile file, Integer position){
		String name = file.getName();
		IFolder thumbnailFolder = ScanProjectFactory.getThumbnailFolder();
		
		if(!file.exists()){
			return;
		}
		
		Integer filePosition = null;
		try{
			filePosition = (Integer)file.getSessionProperty(POSITION);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to get thumbnail position " + name, e);
			return;
		}
		
		if(filePosition == null){
			return;
		}
		
		if(filePosition.equals(position)){
			return;
		}
		
		IResource[] elements = (IResource[])null;
		try{
			elements = thumbnailFolder.members(IResource.FILE);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to get thumbnails", e);
			return;
		}
		
		if(elements != null){
			// Every thumbnail between the old and new positions, both ends included, shifts one
			// step toward the old position. Moving from 4 to 2 gives offset +1, so 2, 3, 4 become
			// 3, 4, 5. Moving from 2 to 4 gives offset -1, so 2, 3, 4 become 1, 2, 3. position
			// must not be null.
			int minPos = Math.min(filePosition.intValue(), position.intValue());
			int maxPos = Math.max(filePosition.intValue(), position.intValue());
			
			int offset = (filePosition.intValue() > position.intValue())?1:-1;
			
			for(IResource element: elements){
				Integer elementPosition = null;
				try{
					elementPosition = (Integer)element.getSessionProperty(POSITION);
				}catch(CoreException e){
					Activator.log(IStatus.WARNING, "Unable to get thumbnail position " + element.getName(), e);
				}
				
				// The moved file is inside the range and gets shifted too, but the assignment
				// after the loop overwrites that value.
				if(elementPosition != null && elementPosition.intValue()>=minPos && elementPosition.intValue()<=maxPos){
					try{
						element.setSessionProperty(POSITION, new Integer(elementPosition.intValue() + offset));
					}catch(CoreException e){
						Activator.log(IStatus.WARNING, "Unable to update thumbnail position " + element.getName(), e);
					}
				}
			}
			
		}
		
		try{
			// With the shift done, this gives the moved file its target and completes the move.
			// For example, 4 to 2 ends with the file at 2 and the former 2 and 3 at 3 and 4.
			file.setSessionProperty(POSITION, position);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to update thumbnail position " + name, e);
		}
			
		try{
			file.touch(null);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to notify change " + name, e);
		}
	}
	
	/**
	 * Methode pour deplacer la page a la derniere position
	 * @param file
	 */
	public static void movePage(IFile file){
		try{
			// The last position is the count of files in the page folder, not the thumbnail
			// folder. For example, 5 linked pages moves the file to 5. movePage does nothing when
			// the file is already there.
			movePage(file, new Integer(ScanProjectFactory.getPageFolder().members(IResource.FILE).length));
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to move page", e);
		}
	}
	
	/**
	 * Methode pour tourner la page
	 * @param thumbnailFile
	 * @param rotationValue
	 * @param rollbackList
	 */
	public static void rotationPage(IFile thumbnailFile, String rotationValue, List<IFile> rollbackList){
		String name = thumbnailFile.getName();
		IFolder pageFolder = ScanProjectFactory.getPageFolder();
				
		// Every adjustment starts from the thumbnail and finds its page by name. Without an
		// existing page nothing is changed and nothing is added to the list.
		IFile pageFile = (IFile)pageFolder.findMember(name);
		if(pageFile == null || !pageFile.exists()){
			return;
		}
		
		/* Traitement page */
		try{
	        File pageSaveFile = pageFile.getLocation().toFile();
	        // The temp file sits in the page's own directory and keeps its extension, which
	        // ImageMagick uses to choose the output format.
	        File pageNewFile = File.createTempFile("adjust_", "."+pageFile.getFileExtension(), pageSaveFile.getParentFile());
	        boolean pageValid = ImageMagickUtils.imageMagickRotation(pageSaveFile, pageNewFile, rotationValue);
	        if(!pageValid){
	        	// When the rotation reports failure, the page, thumbnail and rollback list are all
	        	// left untouched.
	        	return;
	        }
	        // KEEP_HISTORY saves the old content to local history before it is replaced, and
	        // rollback later restores from that history. The temp file is removed only after its
	        // content has been copied in.
	        pageFile.setContents(new FileInputStream(pageNewFile), IResource.KEEP_HISTORY, null);
	        pageNewFile.delete();
	    }catch(Exception e){
	        Activator.log(IStatus.WARNING, "Adjust Page : Rotate ", e);
	        // Any failure on the page stops the method before the thumbnail step and before
	        // anything is added to the list.
	        return;
	    }
		
		/* Traitement thumbnail */
		if(thumbnailFile.exists()){
			try{
		        File thumbnailSaveFile = thumbnailFile.getLocation().toFile();
		        File thumbnailNewFile = File.createTempFile("adjust_", "."+thumbnailFile.getFileExtension(), thumbnailSaveFile.getParentFile());
		        // The thumbnail is rotated in place with the same value rather than rebuilt from
		        // the page. A failure here is logged and does not undo the page change.
		        boolean thumbnailValid = ImageMagickUtils.imageMagickRotation(thumbnailSaveFile, thumbnailNewFile, rotationValue);
		        if(thumbnailValid){
		        	thumbnailFile.setContents(new FileInputStream(thumbnailNewFile), IResource.KEEP_HISTORY, null);
		        	thumbnailNewFile.delete();
		        }
		    }catch(Exception e){
		        Activator.log(IStatus.WARNING, "Adjust Thumbnail : Rotate ", e);
		    }
		}
		
		// Both files are added once the page was replaced, even if the thumbnail was missing or
		// its update failed. Repeated adjustments append the same files again, and rollback
		// handles those repeats as described there.
		rollbackList.add(thumbnailFile);
		rollbackList.add(pageFile);
		
		try{
			// The page is touched even though setContents already changed it, so a change event
			// fires for it in the same way as for moves.
			pageFile.touch(null);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to notify change " + name, e);
		}
			
	}
	
	/**
	 * Methode pour passer en gris la page
	 * @param thumbnailFile
	 * @param blackwhite
	 * @param rollbackList
	 */
	public static void adjustPage_Gray(IFile thumbnailFile, boolean blackwhite, List<IFile> rollbackList){
		String name = thumbnailFile.getName();
		IFolder pageFolder = ScanProjectFactory.getPageFolder();
				
		IFile pageFile = (IFile)pageFolder.findMember(name);
		if(pageFile == null || !pageFile.exists()){
			return;
		}
		
		/* Traitement page */
		try{
	        File pageSaveFile = pageFile.getLocation().toFile();
	        File pageNewFile = File.createTempFile("adjust_", "."+pageFile.getFileExtension(), pageSaveFile.getParentFile());
	        // blackwhite is passed straight to ImageMagick. The steps match rotationPage,
	        // including changing the thumbnail in place with the same operation.
	        boolean pageValid = ImageMagickUtils.imageMagickGrayscale(pageSaveFile, pageNewFile, blackwhite);
	        if(!pageValid){
	        	return;
	        }
	        pageFile.setContents(new FileInputStream(pageNewFile), IResource.KEEP_HISTORY, null);
	        pageNewFile.delete();
	    }catch(Exception e){
	        Activator.log(IStatus.WARNING, "Adjust Page : Gray ", e);
	        return;
	    }
		
		/* Traitement thumbnail */
		if(thumbnailFile.exists()){
			try{
		        File thumbnailSaveFile = thumbnailFile.getLocation().toFile();
		        File thumbnailNewFile = File.createTempFile("adjust_", "."+thumbnailFile.getFileExtension(), thumbnailSaveFile.getParentFile());
		        // The thumbnail is converted with the same flag rather than rebuilt from the page.
		        boolean thumbnailValid = ImageMagickUtils.imageMagickGrayscale(thumbnailSaveFile, thumbnailNewFile, blackwhite);
		        if(thumbnailValid){
		        	thumbnailFile.setContents(new FileInputStream(thumbnailNewFile), IResource.KEEP_HISTORY, null);
		        	thumbnailNewFile.delete();
		        }
		    }catch(Exception e){
		        Activator.log(IStatus.WARNING, "Adjust Thumbnail : Gray ", e);
		    }
		}
		
		// The thumbnail is recorded before the page, as in every adjust method; rollback restores
		// entries in list order.
		rollbackList.add(thumbnailFile);
		rollbackList.add(pageFile);
		
		try{
			pageFile.touch(null);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to notify change " + name, e);
		}
			
	}

	/**
	 * Methode pour redresser la page
	 * @param thumbnailFile
	 * @param rollbackList
	 */
	public static void adjustPage_Deskew(IFile thumbnailFile, List<IFile> rollbackList){
		String name = thumbnailFile.getName();
		IFolder pageFolder = ScanProjectFactory.getPageFolder();
				
		IFile pageFile = (IFile)pageFolder.findMember(name);
		if(pageFile == null || !pageFile.exists()){
			return;
		}
		
		/* Traitement page */
		try{
	        File pageSaveFile = pageFile.getLocation().toFile();
	        File pageNewFile = File.createTempFile("adjust_", "."+pageFile.getFileExtension(), pageSaveFile.getParentFile());
	        // Deskew takes no parameter. When it reports failure, the method returns with nothing
	        // changed.
	        boolean pageValid = ImageMagickUtils.imageMagickDeskew(pageSaveFile, pageNewFile);
	        if(!pageValid){
	        	return;
	        }
	        pageFile.setContents(new FileInputStream(pageNewFile), IResource.KEEP_HISTORY, null);
	        pageNewFile.delete();
	    }catch(Exception e){
	        Activator.log(IStatus.WARNING, "Adjust Page : Deskew ", e);
	        return;
	    }
		
		/* Traitement thumbnail */
		if(thumbnailFile.exists()){
			try{
		        File thumbnailSaveFile = thumbnailFile.getLocation().toFile();
		        File thumbnailNewFile = File.createTempFile("adjust_", "."+thumbnailFile.getFileExtension(), thumbnailSaveFile.getParentFile());
		        // Unlike rotation and grayscale, the thumbnail is rebuilt from the newly written
		        // page. The source is the page file, not the old thumbnail, and 60 is passed as in
		        // createPage.
		        boolean thumbnailCreated = ImageMagickUtils.imageMagickThumbnailScan(pageFile.getLocation().toFile(), 60, thumbnailNewFile);
		        if(!thumbnailCreated){
					try{
						// Fallback that copies the full adjusted page as the thumbnail. Only if
						// this copy also fails does the old thumbnail content stay in place.
						FileUtils.copyFile(pageFile.getLocation().toFile(), thumbnailNewFile);
						thumbnailCreated = true;
					}catch(IOException e){
						Activator.log(IStatus.WARNING, "Unable to create thumbnail", e);
					}
		        }
		        if(thumbnailCreated){
		        	thumbnailFile.setContents(new FileInputStream(thumbnailNewFile), IResource.KEEP_HISTORY, null);
		        	thumbnailNewFile.delete();
		        }
		    }catch(Exception e){
		        Activator.log(IStatus.WARNING, "Adjust Thumbnail : Deskew ", e);
		    }
		}
		
		// Recorded even if the thumbnail rebuild failed, so rollback still tries both files.
		rollbackList.add(thumbnailFile);
		rollbackList.add(pageFile);
		
		try{
			pageFile.touch(null);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to notify change " + name, e);
		}
			
	}
	
	/**
	 * Methods for modify size image with resize value
	 * @param thumbnailFile
	 * @param resizeValue
	 * @param rollbackList
	 */
	public static void adjustPage_Resize(IFile thumbnailFile, String resizeValue, List<IFile> rollbackList){
		String name = thumbnailFile.getName();
		IFolder pageFolder = ScanProjectFactory.getPageFolder();
				
		IFile pageFile = (IFile)pageFolder.findMember(name);
		if(pageFile == null || !pageFile.exists()){
			return;
		}
		
		/* Traitement page */
		try{
	        File pageSaveFile = pageFile.getLocation().toFile();
	        File pageNewFile = File.createTempFile("adjust_", "."+pageFile.getFileExtension(), pageSaveFile.getParentFile());
	        // resizeValue is passed unchanged to ImageMagick. This method checks nothing about its
	        // format.
	        boolean pageValid = ImageMagickUtils.imageMagickResize(pageSaveFile, pageNewFile, resizeValue);
	        if(!pageValid){
	        	return;
	        }
	        pageFile.setContents(new FileInputStream(pageNewFile), IResource.KEEP_HISTORY, null);
	        pageNewFile.delete();
	    }catch(Exception e){
	        Activator.log(IStatus.WARNING, "Adjust Page : Resize ", e);
	        return;
	    }
		
		/* Traitement thumbnail */
		if(thumbnailFile.exists()){
			try{
		        File thumbnailSaveFile = thumbnailFile.getLocation().toFile();
		        File thumbnailNewFile = File.createTempFile("adjust_", "."+thumbnailFile.getFileExtension(), thumbnailSaveFile.getParentFile());
		        // The thumbnail is rebuilt from the resized page, with the same copy fallback as
		        // adjustPage_Deskew.
		        boolean thumbnailCreated = ImageMagickUtils.imageMagickThumbnailScan(pageFile.getLocation().toFile(), 60, thumbnailNewFile);
		        if(!thumbnailCreated){
					try{
						FileUtils.copyFile(pageFile.getLocation().toFile(), thumbnailNewFile);
						thumbnailCreated = true;
					}catch(IOException e){
						Activator.log(IStatus.WARNING, "Unable to create thumbnail", e);
					}
		        }
		        if(thumbnailCreated){
		        	thumbnailFile.setContents(new FileInputStream(thumbnailNewFile), IResource.KEEP_HISTORY, null);
		        	thumbnailNewFile.delete();
		        }
		    }catch(Exception e){
		        Activator.log(IStatus.WARNING, "Adjust Thumbnail : Resize ", e);
		    }
		}
		
		rollbackList.add(thumbnailFile);
		rollbackList.add(pageFile);
		
		try{
			pageFile.touch(null);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to notify change " + name, e);
		}
			
	}
	
	/**
	 * Methods for modify size image with resample value
	 * @param thumbnailFile
	 * @param dpiValue
	 * @param rollbackList
	 */
	public static void adjustPage_Resample(IFile thumbnailFile, String dpiValue, List<IFile> rollbackList){
		String name = thumbnailFile.getName();
		IFolder pageFolder = ScanProjectFactory.getPageFolder();
				
		IFile pageFile = (IFile)pageFolder.findMember(name);
		if(pageFile == null || !pageFile.exists()){
			return;
		}
		
		/* Traitement page */
		try{
	        File pageSaveFile = pageFile.getLocation().toFile();
	        File pageNewFile = File.createTempFile("adjust_", "."+pageFile.getFileExtension(), pageSaveFile.getParentFile());
	        // dpiValue is passed unchanged to ImageMagick. On failure the page is left as it was
	        // and the method returns.
	        boolean pageValid = ImageMagickUtils.imageMagickResample(pageSaveFile, pageNewFile, dpiValue);
	        if(!pageValid){
	        	return;
	        }
	        pageFile.setContents(new FileInputStream(pageNewFile), IResource.KEEP_HISTORY, null);
	        pageNewFile.delete();
	    }catch(Exception e){
	        Activator.log(IStatus.WARNING, "Adjust Page : Resample ", e);
	        return;
	    }
		
		/* Traitement thumbnail */
		if(thumbnailFile.exists()){
			try{
		        File thumbnailSaveFile = thumbnailFile.getLocation().toFile();
		        File thumbnailNewFile = File.createTempFile("adjust_", "."+thumbnailFile.getFileExtension(), thumbnailSaveFile.getParentFile());
		        // The thumbnail is rebuilt from the resampled page rather than resampled itself.
		        boolean thumbnailCreated = ImageMagickUtils.imageMagickThumbnailScan(pageFile.getLocation().toFile(), 60, thumbnailNewFile);
		        if(!thumbnailCreated){
					try{
						FileUtils.copyFile(pageFile.getLocation().toFile(), thumbnailNewFile);
						thumbnailCreated = true;
					}catch(IOException e){
						Activator.log(IStatus.WARNING, "Unable to create thumbnail", e);
					}
		        }
		        if(thumbnailCreated){
		        	thumbnailFile.setContents(new FileInputStream(thumbnailNewFile), IResource.KEEP_HISTORY, null);
		        	thumbnailNewFile.delete();
		        }
		    }catch(Exception e){
		        Activator.log(IStatus.WARNING, "Adjust Thumbnail : Resample ", e);
		    }
		}
		
		rollbackList.add(thumbnailFile);
		rollbackList.add(pageFile);
		
		try{
			pageFile.touch(null);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to notify change " + name, e);
		}
			
	}
	
	/**
	 * Methode pour recadrer automatiquement la page
	 * @param thumbnailFile
	 * @param rollbackList
	 */
	public static void adjustPage_AutoCrop(IFile thumbnailFile, List<IFile> rollbackList){
		String name = thumbnailFile.getName();
		IFolder pageFolder = ScanProjectFactory.getPageFolder();
				
		IFile pageFile = (IFile)pageFolder.findMember(name);
		if(pageFile == null || !pageFile.exists()){
			return;
		}
		
		/* Traitement page */
		try{
	        File pageSaveFile = pageFile.getLocation().toFile();
	        File pageNewFile = File.createTempFile("adjust_", "."+pageFile.getFileExtension(), pageSaveFile.getParentFile());
	        // The crop area is worked out by ImageMagick, so no value is passed. A failed run
	        // leaves everything untouched.
	        boolean pageValid = ImageMagickUtils.imageMagickAutoCrop(pageSaveFile, pageNewFile);
	        if(!pageValid){
	        	return;
	        }
	        pageFile.setContents(new FileInputStream(pageNewFile), IResource.KEEP_HISTORY, null);
	        pageNewFile.delete();
	    }catch(Exception e){
	        Activator.log(IStatus.WARNING, "Adjust Page : AutoCrop ", e);
	        return;
	    }
		
		/* Traitement thumbnail */
		if(thumbnailFile.exists()){
			try{
		        File thumbnailSaveFile = thumbnailFile.getLocation().toFile();
		        File thumbnailNewFile = File.createTempFile("adjust_", "."+thumbnailFile.getFileExtension(), thumbnailSaveFile.getParentFile());
		        // The thumbnail is rebuilt from the cropped page, so its shape follows the new
		        // page size.
		        boolean thumbnailCreated = ImageMagickUtils.imageMagickThumbnailScan(pageFile.getLocation().toFile(), 60, thumbnailNewFile);
		        if(!thumbnailCreated){
					try{
						FileUtils.copyFile(pageFile.getLocation().toFile(), thumbnailNewFile);
						thumbnailCreated = true;
					}catch(IOException e){
						Activator.log(IStatus.WARNING, "Unable to create thumbnail", e);
					}
		        }
		        if(thumbnailCreated){
		        	thumbnailFile.setContents(new FileInputStream(thumbnailNewFile), IResource.KEEP_HISTORY, null);
		        	thumbnailNewFile.delete();
		        }
		    }catch(Exception e){
		        Activator.log(IStatus.WARNING, "Adjust Thumbnail : AutoCrop ", e);
		    }
		}
		
		rollbackList.add(thumbnailFile);
		rollbackList.add(pageFile);
		
		try{
			pageFile.touch(null);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to notify change " + name, e);
		}
			
	}
	
	/**
	 * Methode pour recadrer la page
	 * @param thumbnailFile
	 * @param cropValue
	 * @param rollbackList
	 */
	public static void adjustPage_Crop(IFile thumbnailFile, String cropValue, List<IFile> rollbackList){
		String name = thumbnailFile.getName();
		IFolder pageFolder = ScanProjectFactory.getPageFolder();
				
		IFile pageFile = (IFile)pageFolder.findMember(name);
		if(pageFile == null || !pageFile.exists()){
			return;
		}
		
		/* Traitement page */
		try{
	        File pageSaveFile = pageFile.getLocation().toFile();
	        File pageNewFile = File.createTempFile("adjust_", "."+pageFile.getFileExtension(), pageSaveFile.getParentFile());
	        // cropValue goes to ImageMagick as given. Failure returns before the page is written.
	        boolean pageValid = ImageMagickUtils.imageMagickCrop(pageSaveFile, pageNewFile, cropValue);
	        if(!pageValid){
	        	return;
	        }
	        pageFile.setContents(new FileInputStream(pageNewFile), IResource.KEEP_HISTORY, null);
	        pageNewFile.delete();
	    }catch(Exception e){
	        Activator.log(IStatus.WARNING, "Adjust Page : Crop ", e);
	        return;
	    }
		
		/* Traitement thumbnail */
		if(thumbnailFile.exists()){
			try{
		        File thumbnailSaveFile = thumbnailFile.getLocation().toFile();
		        File thumbnailNewFile = File.createTempFile("adjust_", "."+thumbnailFile.getFileExtension(), thumbnailSaveFile.getParentFile());
		        // The thumbnail is rebuilt from the cropped page, with the same copy fallback used
		        // by the other rebuilding adjustments.
		        boolean thumbnailCreated = ImageMagickUtils.imageMagickThumbnailScan(pageFile.getLocation().toFile(), 60, thumbnailNewFile);
		        if(!thumbnailCreated){
					try{
						FileUtils.copyFile(pageFile.getLocation().toFile(), thumbnailNewFile);
						thumbnailCreated = true;
					}catch(IOException e){
						Activator.log(IStatus.WARNING, "Unable to create thumbnail", e);
					}
		        }
		        if(thumbnailCreated){
		        	thumbnailFile.setContents(new FileInputStream(thumbnailNewFile), IResource.KEEP_HISTORY, null);
		        	thumbnailNewFile.delete();
		        }
		    }catch(Exception e){
		        Activator.log(IStatus.WARNING, "Adjust Thumbnail : Crop ", e);
		    }
		}
		
		rollbackList.add(thumbnailFile);
		rollbackList.add(pageFile);
		
		try{
			pageFile.touch(null);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to notify change " + name, e);
		}
			
	}
	
	/**
	 * Methode pour niveler la page
	 * @param thumbnailFile
	 * @param rollbackList
	 */
	public static void adjustPage_AutoLevel(IFile thumbnailFile, List<IFile> rollbackList){
		String name = thumbnailFile.getName();
		IFolder pageFolder = ScanProjectFactory.getPageFolder();
				
		IFile pageFile = (IFile)pageFolder.findMember(name);
		if(pageFile == null || !pageFile.exists()){
			return;
		}
		
		/* Traitement page */
		try{
	        File pageSaveFile = pageFile.getLocation().toFile();
	        File pageNewFile = File.createTempFile("adjust_", "."+pageFile.getFileExtension(), pageSaveFile.getParentFile());
	        // Auto level takes no parameter. The page is replaced only when ImageMagick reports
	        // success.
	        boolean pageValid = ImageMagickUtils.imageMagickAutoLevel(pageSaveFile, pageNewFile);
	        if(!pageValid){
	        	return;
	        }
	        pageFile.setContents(new FileInputStream(pageNewFile), IResource.KEEP_HISTORY, null);
	        pageNewFile.delete();
	    }catch(Exception e){
	        Activator.log(IStatus.WARNING, "Adjust Page : Auto Level ", e);
	        return;
	    }
		
		/* Traitement thumbnail */
		if(thumbnailFile.exists()){
			try{
		        File thumbnailSaveFile = thumbnailFile.getLocation().toFile();
		        File thumbnailNewFile = File.createTempFile("adjust_", "."+thumbnailFile.getFileExtension(), thumbnailSaveFile.getParentFile());
		        // The thumbnail is regenerated from the leveled page, and if that fails the full
		        // page is copied instead.
		        boolean thumbnailCreated = ImageMagickUtils.imageMagickThumbnailScan(pageFile.getLocation().toFile(), 60, thumbnailNewFile);
		        if(!thumbnailCreated){
					try{
						FileUtils.copyFile(pageFile.getLocation().toFile(), thumbnailNewFile);
						thumbnailCreated = true;
					}catch(IOException e){
						Activator.log(IStatus.WARNING, "Unable to create thumbnail", e);
					}
		        }
		        if(thumbnailCreated){
		        	thumbnailFile.setContents(new FileInputStream(thumbnailNewFile), IResource.KEEP_HISTORY, null);
		        	thumbnailNewFile.delete();
		        }
		    }catch(Exception e){
		        Activator.log(IStatus.WARNING, "Adjust Thumbnail : Auto Level ", e);
		    }
		}
		
		// Both files are queued for undo, but only rollback or clearRollback acts on the list once
		// it is registered.
		rollbackList.add(thumbnailFile);
		rollbackList.add(pageFile);
		
		try{
			pageFile.touch(null);
		}catch(CoreException e){
			Activator.log(IStatus.WARNING, "Unable to notify change " + name, e);
		}
			
	}
	
}
