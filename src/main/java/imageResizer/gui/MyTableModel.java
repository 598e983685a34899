/*
 * Read-only table model holding an array of rows that is swapped whole by setData and read through
 * getRowCount and getValueAt, all under one lock. setData fires events sized to the change: rows
 * inserted or deleted at the end plus an update of all rows when the count changes, or one update
 * per changed row when it stays the same.
 */
package imageResizer.gui;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class MyTableModel extends AbstractTableModel
{

  public MyTableModel(String columnNames[])
  {
    super();
    _columnNames  = columnNames;
  }

  /**
   * Returns true only when the row count changed. Going from 3 to 5 rows fires an insert of rows 3
   * to 4 then an update of rows 0 to 4; 5 back to 3 fires a delete of rows 3 to 4 then an update
   * of rows 0 to 2.
   */
  public boolean setData(OneRowData newTableData[])
  {
    synchronized(_syncObject)
    {
      OneRowData last[] = _tableData;
      _tableData = newTableData;
      int newCount = newTableData.length;
      int lastCount = last.length;
      boolean res   = false;

      if(lastCount < newCount)
      {
        this.fireTableChanged(new TableModelEvent(this,lastCount,newCount-1,-1,TableModelEvent.INSERT));
        res = true;
      }
      else if(lastCount > newCount)
      {
        this.fireTableChanged(new TableModelEvent(this,newCount,lastCount-1,-1,TableModelEvent.DELETE));
        res = true;
      }
      else
      {
        // Rows are compared with OneRowData.equals, so unchanged rows fire no event.
        for(int i = 0 ; i < lastCount ; i++)
        {
          if(! last[i].equals(newTableData[i]))
          {
            this.fireTableChanged(new TableModelEvent(this,i,i,-1,TableModelEvent.UPDATE));
          }
        }
        return res;
      }

      if(newCount > 0)
      {
        this.fireTableChanged(new TableModelEvent(this,0,newCount-1,-1,TableModelEvent.UPDATE));
      }

      return res;
    }
  }

  @Override
  public int getColumnCount()
  {
    return _columnNames.length;
  }

  @Override
  public String getColumnName(int column)
  {
    return _columnNames[column];
  }

  @Override
  public Class<?> getColumnClass(int columnIndex)
  {
    return String.class;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return false;
  }

  @Override
  public int getRowCount()
  {
    synchronized(_syncObject)
    {
      return _tableData.length;
    }
  }

  @Override
  public Object getValueAt(int row, int column)
  {
    synchronized(_syncObject)
    {
      // Any column beyond the third reads as an empty string.
      return column == 0 ? _tableData[row]._fileName : column==1 ? _tableData[row]._state : column==2 ? _tableData[row]._orientation : "";
    }
  }

  
  private final Object _syncObject  = new Object();
  private       OneRowData     _tableData[] = new OneRowData[0];
  private final String   _columnNames[];
}
