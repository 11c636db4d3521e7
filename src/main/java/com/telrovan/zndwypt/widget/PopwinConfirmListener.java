/*
 * Confirm-button handler for the address popup. It dismisses the popup, then builds an
 * AddressEntity from the column views and passes it to the callback.
 */
package com.telrovan.zndwypt.widget;

import android.view.View;
import android.widget.TextView;

import com.telrovan.zndwypt.data.model.AddressEntity;

class PopwinConfirmListener implements View.OnClickListener{
    PopwinAddress popwin;
    @Override
    public void onClick(View v){
        popwin.popupWindow.dismiss();
        // With no callback set, the popup only closes and no entity is built.
        if(popwin.listener!=null)
        {
            AddressEntity entity =new AddressEntity();
            // If either of the first two columns is missing, the callback receives an empty
            // entity. columns must therefore have at least four slots.
            if(popwin.columns[0]==null||popwin.columns[1]==null)
            {
                popwin.listener.onAddressSelected(entity);
                    return;
            }

            {
                // A column counts only if its tag text is longer than one character, and that text
                // must then parse as an int. The checks run in order, so the deepest qualifying
                // column sets mleve and output_value. For example, tags "11", "1101" and "0" on
                // columns 0–2 give mleve 2 and output_value 1101.
                if(popwin.columns[0]!=null
                     &&popwin.columns[0].getTag().toString().length()>1)
                {
                    entity.mpro=popwin.columns[0].getText().toString();
                    entity.mleve=1;
                    entity.output_value=Integer.parseInt(popwin.columns[0].getTag().toString());
                }
                if(popwin.columns[1]!=null
                    &&popwin.columns[1].getTag().toString().length()>1) {
                        entity.mcity = popwin.columns[1].getText().toString();
                        entity.mleve = 2;
                    entity.output_value=Integer.parseInt(popwin.columns[1].getTag().toString());
                }
                if(popwin.columns[2]!=null
                 &&popwin.columns[2].getTag().toString().length()>1)
                {
                    entity.mtown = popwin.columns[2].getText().toString();
                    entity.mleve = 3;
                    entity.output_value=Integer.parseInt(popwin.columns[2].getTag().toString());
                }
                if(popwin.columns[3]!=null
                 &&popwin.columns[3].getTag().toString().length()>1)
                {
                    entity.mviage = popwin.columns[3].getText().toString();
                    entity.mleve = 4;
                    entity.output_value=Integer.parseInt(popwin.columns[3].getTag().toString());
                }
                // Reached only when columns 0 and 1 exist, so selectedText must be set by then.
                entity.output_txt=popwin.selectedText.getText().toString();

                popwin.listener.onAddressSelected(entity);
            }
        }

    }

}
