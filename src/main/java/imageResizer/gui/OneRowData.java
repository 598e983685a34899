/*
 * Immutable row of the table: file name, state text and orientation text. equals compares all
 * three fields, treating two nulls as equal, and MyTableModel.setData uses it to skip update
 * events for rows that did not change.
 */
package imageResizer.gui;

public class OneRowData
{
  public OneRowData(String fileName,String state,String orientation)
  {
    _fileName    = fileName;
    _state       = state;
    _orientation = orientation;
  }
  
  @Override
  public int hashCode()
  {
    return super.hashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if(obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    final OneRowData other = (OneRowData) obj;
    if((this._fileName == null) ? (other._fileName != null) : !this._fileName.equals(other._fileName))
    {
      return false;
    }
    if((this._state == null) ? (other._state != null) : !this._state.equals(other._state))
    {
      return false;
    }
    if((this._orientation == null) ? (other._orientation != null) : !this._orientation.equals(other._orientation))
    {
      return false;
    }
    return true;
  }

  public final String _fileName;
  public final String _state;
  public final String _orientation;
}
