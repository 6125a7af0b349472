# chatactivity: Type, name, left, top, width, height, text (dip); LS_ama2 places the views
EditText.MultiLine, txtlog, 0, 0, 320, 275, Log
Button, btnbeacon, 6, 280, 150, 60, Start beaconing
Button, btnmessaging, 164, 280, 150, 60, Messaging
Button, button2, 6, 345, 150, 60, Configure
EditText, edittext1, 164, 345, 150, 60, Passcode
Button, button1, 6, 410, 150, 60, Stop all
Button, btnsend, 164, 410, 150, 60, Start Igate
