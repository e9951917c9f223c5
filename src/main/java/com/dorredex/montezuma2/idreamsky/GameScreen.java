/*
 * Base for game screens that adds start and stop gating, one-time init and a valid flag to the
 * inherited BaseView. While the screen is started, paint runs the paint hooks in a fixed order and
 * _process runs process, then hands over input that the inherited fields have queued. _validate
 * prepares the screen before use: it runs init once, clears pending pointer state and calls
 * validate only when the screen is not valid. keyPressed moves the selection between items with
 * the direction keys.
 */
package com.dorredex.montezuma2.idreamsky;

public class GameScreen extends BaseView {
    protected int[][] touch;
    public boolean isInited;
    public boolean isStart;
    protected boolean valid;

    public GameScreen( ) {
        // The size is copied from GameView once, at construction.
        Height = GameView.Height;
        Width = GameView.Width;
    }

    public void init( ) {

    }

    public void validate( ) {
    }

    //получаем кнопку с андроидной на нашу
    public static int getGameAction( final int keyCode ) {
        return Gamelet.gameView.getGameAction( keyCode );
    }


    // рисуем кнопки
    public final void paint( ) {
        if ( isStart ) {
            onBeforePaintUI( );
            paintUI( );
            drawItems( );
            onAfterPaintUI( );
        }
    }

    //обработка кнопок
    public final void _process( final boolean estOkno ) {
        if ( isStart ) {
            process( );
            // When estOkno is true the queued flags stay set for a later call. Otherwise each
            // touch event (pressed, then dragged, then released) or each key event (pressed, then
            // released) is delivered once and its flag cleared.
            if( !estOkno ) {
                if ( Game.isTouch ) {
                    if ( isPressed ) {
                        pointerPressed( pressedPos[0], pressedPos[1] );
                        isPressed = false;
                    }
                    if ( isDragged ) {
                        pointerDragged( draggedPos[0], draggedPos[1] );
                        isDragged = false;
                    }
                    if ( isReleased ) {
                        pointerReleased( releasedPos[0], releasedPos[1] );
                        isReleased = false;
                    }
                } else {
                    if ( isKeyPressed ) {
                        keyPressed( keyCodePressed );
                        isKeyPressed = false;
                    }
                    if ( isKeyReleased ) {
                        keyReleased( keyCodeReleased );
                        isKeyReleased = false;
                    }
                }
            }
        }
    }


    public final void _validate( ) {
        if ( !isInited ) {
            init( );
            isInited = true;
        }
        // In touch mode nothing is selected after validating; released and the pending pointer
        // flags are reset in both modes.
        if( Game.isTouch ) {
            selected = -1;
        }
        released = -1;
        isPressed = false;
        isDragged = false;
        isReleased = false;
        // valid starts false, so validate and a garbage collection run on the first call and again
        // only after _invalidate.
        if ( !valid ) {
            validate( );
            System.gc( );
        }
        valid = true;
    }

    public final void _invalidate( ) {
        valid = false;
    }

    public final boolean _isValid( ) {
        return valid;
    }

    public final void start( ) {
        isStart = true;
    }

    public final void stop( ) {
        isStart = false;
    }

    public void otmenaHint() {
       }

    public void modalResult( final Window wnd, final int mr ) {
    }

    @Override
    public void keyPressed( final int keyCode ) {
        super.keyPressed( keyCode );
        final int itemsCount = this.itemsCount;
        if ( itemsCount > 0 ) {
            final int ga = convertKey( keyCode );
            // 4 - выбор, 0..3 - направления
            if ( ga == 4 && selected >= 0 ) {
                Game.vibrate( );
                onItemPressed( items[ selected ] );
            } else if ( ( ga == 1 || ga == 0 || ga == 2 || ga == 3 ) && ! ( selected >= 0 && items[ selected ].enabled && items[ selected ].keyPressed( keyCode ) ) ) {
                // A direction key that the selected item does not consume itself moves the
                // selection to the nearest enabled item that way, with all four directions allowed
                // by the 1, 1, 1, 1 mask. Whenever items exist, keyCode is then zeroed.
                selected = GameUtil.getNearPoint(  selected, ga, items, itemsCount, new int[]{ 1, 1, 1, 1 } );
            }
            this.keyCode = 0;
        }
    }

    @Override
    public void keyReleased( final int keyCode ) {
        super.keyReleased(keyCode);
    }
}
