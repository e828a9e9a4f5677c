/*
 * Shows an interactive truth table for seven logic gates. The gate at index 2 takes only input A;
 * the others take A and B. The gate buttons set selected, which picks the gate image, the title
 * string and the column of data to show, and the two input buttons toggle inputA and inputB. Each
 * click ends in calc, which computes output on a background thread and then calls updateButtons.
 * updateButtons posts the button labels and a table refresh to the UI thread. onCreateView must
 * run before onStart, since onStart looks up the input buttons and image view inside the rootView
 * it inflates.
 */
package com.talratix.electronicstoolkit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class logicgates extends Fragment implements View.OnClickListener {
    View rootView;
    ImageView img;
    Button inputButtonA,inputButtonB, outputButton;
    /**
     * Gate button ids. Position i lines up with imgs[i], names[i], column i of data and the value
     * onClick gives selected, so all four lists must keep the same order.
     */
    int[] ids={
            R.id.ub1,
            R.id.ub2,
            R.id.ub3,
            R.id.ub4,
            R.id.ub5,
            R.id.ub6,
            R.id.ub7
    };
    int[] imgs={
            R.drawable.andgate,
            R.drawable.orgate,
            R.drawable.notgate,
            R.drawable.nandgate,
            R.drawable.norgate,
            R.drawable.xorgate,
            R.drawable.xnorgate
    };
    int[] names={
            R.string.and,
            R.string.or,
            R.string.not,
            R.string.nand,
            R.string.nor,
            R.string.xor,
            R.string.xnor
    };
    /**
     * Truth-table cells in row order, three per row: input A, input B, output. Each cell id names
     * its column first, then its row.
     */
    int[] cells ={
            R.id.cell00,R.id.cell10,R.id.cell20,
            R.id.cell01,R.id.cell11,R.id.cell21,
            R.id.cell02,R.id.cell12,R.id.cell22,
            R.id.cell03,R.id.cell13,R.id.cell23
    };
    /**
     * Index of the current gate, 0 to 6. It starts at 0, matching the first gate button that
     * onCreateView marks as selected.
     */
    int selected=0;

    boolean inputA=false,inputB=false,output=false;

    /**
     * Output column for each gate. Row r holds the results for the input rows A=0,B=0; A=1,B=0;
     * A=0,B=1; A=1,B=1, and column c is gate c. For example, data[1][5] is "1" because gate 5
     * computes A XOR B, and 1 XOR 0 is 1.
     */
    String[][] data ={
            {"0","0","1","1","1","0","1"},
            {"0","1","0","1","0","1","0"},
            {"0","1","1","1","0","1","0"},
            {"1","1","0","0","0","0","1"}
    };

    public logicgates() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_logicgates, container, false);
        getActivity().setTitle(getString(R.string.title_logic_gates) + " > " + getString(names[selected]));
        for(int id:ids){
            ImageButton gateButton=rootView.findViewById(id);
            gateButton.setOnClickListener(this);
        }
        // Only the marking is set here; the gate image and table text come from the layout and
        // from updateTable in onStart.
        rootView.findViewById(R.id.ub1).setSelected(true);

        mTools.loadToolbar(rootView);
        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
        // These fields are filled here and then used by onClick, calc and updateButtons. The input
        // buttons get this fragment as listener, so their ids go through the same switch as the
        // gate buttons.
        inputButtonA=rootView.findViewById(R.id.ob1);
        inputButtonB=rootView.findViewById(R.id.ob2);
        outputButton=rootView.findViewById(R.id.ob3);
        inputButtonA.setOnClickListener(this);
        inputButtonB.setOnClickListener(this);
        outputButton.setOnClickListener(this);
        img=rootView.findViewById(R.id.imageView);
        updateTable();
    }

    @Override
    public void onClick(View view) {
        // An input click flips one input and calls calc itself. A gate click changes selected,
        // enables input B for every gate except index 2, and moves the marking. Every click,
        // including one on the output button, which matches no case, then reaches the shared title
        // update and calc below.
        switch (view.getId()){
            case R.id.ob1:
                inputA=!inputA;
                calc();
                break;
            case R.id.ob2:
                inputB=!inputB;
                calc();
                break;
            case R.id.ub1:
                selected=0;
                inputButtonB.setEnabled(true);
                setSelected(view.getId());
                break;
            case R.id.ub2:
                selected=1;
                inputButtonB.setEnabled(true);
                setSelected(view.getId());
                break;
            case R.id.ub3:
                selected=2;
                inputButtonB.setEnabled(false);
                setSelected(view.getId());
                break;
            case R.id.ub4:
                selected=3;
                inputButtonB.setEnabled(true);
                setSelected(view.getId());
                break;
            case R.id.ub5:
                selected=4;
                inputButtonB.setEnabled(true);
                setSelected(view.getId());
                break;
            case R.id.ub6:
                selected=5;
                inputButtonB.setEnabled(true);
                setSelected(view.getId());
                break;
            case R.id.ub7:
                selected=6;
                inputButtonB.setEnabled(true);
                setSelected(view.getId());
                break;
        }
        getActivity().setTitle(getString(R.string.title_logic_gates) + " > " + getString(names[selected]));
        calc();
    }

    /**
     * Computes output on a new thread, one at a time, so the last one reads the latest inputs. All
     * view changes go through updateButtons, which hands them to the UI thread.
     */
    private void calc(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on the fragment keeps threads started by quick clicks from interleaving
                // their reads of the inputs and their writes of output.
                synchronized (logicgates.this) {
                switch (selected){
                    case 0:
                        output=inputA&&inputB;
                        break;
                    case 1:
                        output=inputA||inputB;
                        break;
                    case 2:
                        output=!inputA;
                        break;
                    case 3:
                        // NAND and NOR are written in De Morgan form, since not(A and B) equals
                        // (not A) or (not B). For A=1,B=1 this gives false||false = false.
                        output=(!inputA)||(!inputB);
                        break;
                    case 4:
                        output=(!inputA)&&(!inputB);
                        break;
                    case 5:
                        // XOR is true when at least one input is true but not both: A=1,B=0 gives
                        // true&&true = true, while A=1,B=1 gives true&&false = false.
                        output=(inputA||inputB)&&(!inputA||!inputB);
                        break;
                    case 6:
                        // XNOR is true when both inputs match, either both false or both true.
                        output=(!inputA&&!inputB)||(inputA&&inputB);
                        break;
                }
                updateButtons();
                }
            }
        }).start();
    }
    /**
     * Writes the fixed input columns and the selected gate's output column from data. It changes
     * views, so it must run on the UI thread, as it does from onStart and from updateButtons.
     */
    private void updateTable(){
        ((TextView)rootView.findViewById(cells[0])).setText("0");
        ((TextView)rootView.findViewById(cells[1])).setText("0");
        ((TextView)rootView.findViewById(cells[2])).setText(data[0][selected]);
        ((TextView)rootView.findViewById(cells[3])).setText("1");
        ((TextView)rootView.findViewById(cells[4])).setText("0");
        ((TextView)rootView.findViewById(cells[5])).setText(data[1][selected]);
        ((TextView)rootView.findViewById(cells[6])).setText("0");
        ((TextView)rootView.findViewById(cells[7])).setText("1");
        ((TextView)rootView.findViewById(cells[8])).setText(data[2][selected]);
        ((TextView)rootView.findViewById(cells[9])).setText("1");
        ((TextView)rootView.findViewById(cells[10])).setText("1");
        ((TextView)rootView.findViewById(cells[11])).setText(data[3][selected]);

        // The single-input gate needs only two rows. The B column and all of rows three and four
        // are overwritten with X, which leaves A=0 giving 1 and A=1 giving 0.
        if(selected==2){
            ((TextView)rootView.findViewById(cells[1])).setText("X");
            ((TextView)rootView.findViewById(cells[4])).setText("X");
            ((TextView)rootView.findViewById(cells[6])).setText("X");
            ((TextView)rootView.findViewById(cells[7])).setText("X");
            ((TextView)rootView.findViewById(cells[8])).setText("X");
            ((TextView)rootView.findViewById(cells[9])).setText("X");
            ((TextView)rootView.findViewById(cells[10])).setText("X");
            ((TextView)rootView.findViewById(cells[11])).setText("X");
        }
    }
    /**
     * calc calls this from its background thread, so all view changes are posted to the UI thread.
     * With no activity attached, nothing is updated.
     */
    private void updateButtons(){
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(inputA){
                    inputButtonA.setText("1");
                }else{
                    inputButtonA.setText("0");
                }

                if(inputB){
                    inputButtonB.setText("1");
                }else{
                    inputButtonB.setText("0");
                }

                if(output){
                    outputButton.setText("1");
                }else{
                    outputButton.setText("0");
                }
                updateTable();
            }
        });
    }
    /**
     * Marks the button with the given id, shows the matching gate image and clears the mark from
     * the others. An id not found in ids clears every mark and keeps the current image.
     * updateButtons is posted once per loop pass, seven times in all.
     */
    public void setSelected(int id){
        for(int i=0;i<ids.length;i++){
            if(ids[i]==id){
                rootView.findViewById(ids[i]).setSelected(true);
                img.setImageResource(imgs[i]);
            }else{
                rootView.findViewById(ids[i]).setSelected(false);
            }
            updateButtons();
        }
    }

}
