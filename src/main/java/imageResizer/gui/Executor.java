/*
 * Runs a background worker that keeps a shared list of image entries in step with the pictures
 * found, checks the entries, shows them in the main window and asks for one prepared image to be
 * resized per cycle. The constructor builds the entry list and resizer and starts the worker at
 * once. Each cycle refreshes the picture list when more than 5000 ms have passed since its obtain
 * time, checks entries for up to one second, redraws the table only if the entries changed, then
 * waits. finish stops the worker before it finishes the resizer.
 */
package imageResizer.gui;

import imageResizer.ImageInfo;
import imageResizer.ImageInfos;
import imageResizer.ImageResizer;
import imageResizer.ImageResizerException;
import imageResizer.Parameters;
import imageResizer.PictureList;

import utils.GuiUtils;

public class Executor
{
  public Executor(         FrmMain          frameMain,
                           Parameters       parameters)
  {
    _frameMain   = frameMain;
    _parameters  = parameters;
    _imageResizer= new ImageResizer();
    _infos       = new ImageInfos();
    
    _thread = new Thread()
    {
      @Override
      public void run()
      {
        PictureList pictures = createImageList();
        int pointer          = 0;
        try
        {
          while(! interrupted())
          {
            if(System.currentTimeMillis()-pictures.getObtainTime() > 5000)
            {
              pictures = createImageList();
            }

            long tim     = System.currentTimeMillis();
            // count is read once per cycle so a pass checks each entry at most once: with 3
            // entries the pass breaks after the third check even if the second has not run out.
            int  count   = _infos.getCount();
            int  counter = 0;

            // check the images for at most one second, each at most once
            while(System.currentTimeMillis() - tim < 1000)
            {
              // Wraps to the first entry, which also covers a list that shrank through removals.
              if(pointer >= _infos.getCount())
              {
                pointer = 0;
              }

              if(_infos.getCount() != 0)
              {
                try
                {
                  _infos.checkInfo(pointer);
                }
                catch(ImageResizerException ex)
                {
                  // A failing check is reported and the pass goes on with the next entry.
                  ex.printStackTrace();
                  GuiUtils.errorMessage(_frameMain,ex);
                }
                // The pointer advances only when nothing was removed, so after a removal the same
                // index is checked next.
                if(! _infos.removeIfIsForRemoving(pointer))
                {
                  pointer++;
                }
              }

              if(++counter == count)
              {
                break;
              }
            }

            if(_infos.wasChanged())
            {
              _frameMain.displayTable(_infos.getList());
            }
            _infos.resizeOneImageIfPrepared(_imageResizer,_frameMain,_infos,_parameters);

            long delay = 300;
            // Waits 300 ms while work remains, 5000 ms once isAllOKOrSmall reports true.
            if(_infos.isAllOKOrSmall())
            {
              delay = 5000;
            }
            tim = System.currentTimeMillis();
            try
            {
              while(System.currentTimeMillis()-tim <= delay)
              {
                Thread.sleep(100);
              }
            }catch(InterruptedException ex)
            {
              // An interrupt from finish ends the worker here.
              return;
            }
          }
        }
        catch(Throwable ex)
        {
          // Any other error is reported and ends the worker for good.
          ex.printStackTrace();
          GuiUtils.errorMessage(_frameMain,ex);
        }
      }
    };

    _thread.start();
  }
  
  /**
   * Adds entries only for files not already held, so repeated refreshes add no duplicates.
   */
  private PictureList createImageList()
  {
    PictureList pictures = new PictureList(false);
    int count = pictures.getPictureCount();
    for(int i = 0 ; i < count ; i++)
    {
      String fileName = pictures.getPicture(i);
      if(! _infos.containsFile(fileName))
      {
        _infos.add(new ImageInfo(fileName,_parameters._desiredSize));
      }
    }
    return pictures;
  }

  public void finish()
  {
    _thread.interrupt();
    while(_thread.isAlive())
    {
      Thread.yield();
    }

    // The resizer is finished only after the worker is dead, so no resize can start on a finished
    // resizer.
    _imageResizer.finish();
  }

  private final Thread               _thread;
  private final ImageInfos           _infos;
  private final FrmMain              _frameMain;
  private final Parameters           _parameters;
  private final ImageResizer         _imageResizer;
}
