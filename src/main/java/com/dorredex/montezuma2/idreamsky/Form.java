/*
 * Keeps a form's items as child views of the inherited layoutScreen: the view count is the item
 * count, and each child's tag is read back as its Item. The constructors, every append overload
 * and set all add items through insert, which checks the index and rejects duplicates. delete and
 * deleteAll clear an item's container link when it points at this form, then remove its view.
 */
package com.dorredex.montezuma2.idreamsky;

public class Form extends Screen {

    public Form( String title ) {
        this( title, null );
    }

    public Form( String title, Item[] items ) {
        setTitle( title );
        if ( items != null ) {
            for ( int i = 0; i < items.length; i++ ) {
                append( items[ i ] );
            }
        }
    }

    public int append( Item item ) {
        insert( size( ), item );
        return size( ) - 1;
    }

    public int append( String str ) {
        if ( str == null ) {
            throw new NullPointerException( );
        }
        return append( new StringItem( null, str ) );
    }

    public int append( Image img ) {
        if ( img == null ) {
            throw new NullPointerException( );
        }
        return append( new ImageItem( null, img, 0, null ) );
    }

    public void insert( final int itemNum, final Item item ) {
        if ( item == null ) {
            throw new NullPointerException( );
        }
        // itemNum may equal size, which appends. An item already in this form throws
        // IllegalStateException before any view changes.
        if ( ( itemNum < 0 ) || ( itemNum > size( ) ) ) {
            throw new IndexOutOfBoundsException( );
        }
        if ( contains( item ) ) {
            throw new IllegalStateException( );
        }
        item.container = this;
        layoutScreen.addView( item.getView( ), itemNum );
    }

    public void delete( final int itemNum ) {
        if ( ( itemNum < 0 ) || ( itemNum >= size( ) ) ) {
            throw new IndexOutOfBoundsException( );
        }
        final Item itm = get( itemNum );
        if ( itm.container == this ) {
            itm.container = null;
        }
        layoutScreen.removeView( itm.getView( ) );
    }

    public void deleteAll( ) {
        // Runs under the layoutScreen lock. Every item is unlinked before removeAllViews because
        // get reads each Item from the tag of a view that removeAllViews drops.
        synchronized ( layoutScreen ) {
            final int itemsCount = size( );
            if ( itemsCount > 0 ) { // если есть элементы
                for ( int i = 0; i < itemsCount; i++ ) {
                    final Item itm = get( i );
                    if ( itm.container == this ) {
                        itm.container = null;
                    }
                }
                layoutScreen.removeAllViews( );
            }
        }
    }

    public void set( final int itemNum, final Item item ) {
        if ( ( itemNum < 0 ) || ( itemNum >= size( ) ) ) {
            throw new IndexOutOfBoundsException( );
        }
        // Inserting first shifts the old item to itemNum + 1, where delete then removes it. If
        // item is already in the form, insert throws and nothing changes.
        insert( itemNum, item );
        delete( itemNum + 1 );
    }

    // получим элемент
    public Item get( final int itemNum ) {
        if ( ( itemNum < 0 ) || ( itemNum >= size( ) ) ) {
            throw new IndexOutOfBoundsException( );
        }
        return ( Item ) layoutScreen.getChildAt( itemNum ).getTag( );
    }

    public void setItemStateListener( final ItemStateListener iListener ) {
        itemStateListener = iListener;
    }

    // размер + boolean contains
    public int size( ) {
        return layoutScreen.getChildCount( );
    }

    protected boolean contains( final Item item ) {
        final int count = size( );
        for ( int i = 0; i < count; i++ ) {
            if ( layoutScreen.getChildAt( i ).getTag( ) == item ) {
                return true;
            }
        }
        return false;
    }
}
